/*
 * Builds a horizontal row of RainCategoryView tabs from a list of RainCategoryInfo and keeps one
 * of them marked selected. inflaterInfo stores the list and rebuilds the children. A tap re-marks
 * every tab, then passes that tab's info to the callback. defaultSelect marks a tab without the
 * callback and only works after inflaterInfo has run.
 */
package com.zendemex.doctor.health_ui.tab.category

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.util.DisplayUtil
import kotlin.jvm.JvmOverloads
import com.zendemex.doctor.health_ui.tab.category2.RainCategoryInfo

class RainCategoryLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the tab views in the same order as infoList, so an index into one points at the same
     * item in the other.
     */
    private var categoryViewList: ArrayList<RainCategoryView>? = null

    private var infoList: List<RainCategoryInfo>? = null

    private var average: Boolean = false

    private var categoryHeight: Float = 43f

    init {
        orientation = HORIZONTAL
    }

    fun inflaterInfo(
        infoList: List<RainCategoryInfo>,
        callback: (view: RainCategoryInfo) -> Unit
    ) {
        // An empty list leaves the current tabs and the stored list as they were.
        if (infoList.isEmpty()) return
        this.infoList = infoList
        removeAllViews()
        addCategoryViews(callback)
    }

    private fun addCategoryViews(callback: (view: RainCategoryInfo) -> Unit) {
        var width = 0
        if (average) {
            val layoutWidth = "layoutWidth is ${this.width}"
            // Each tab gets an equal share of the inner width: width 1080 with 40 px padding on
            // each side and 4 items gives (1080-80)/4 = 250. If the view has not been laid out
            // yet, width is 0 and the tabs fall back to WRAP_CONTENT.
            width = (this.width - paddingLeft - paddingRight) / infoList!!.size
        }
        if (categoryViewList == null) {
            categoryViewList = ArrayList()
        } else {
            categoryViewList?.clear()
        }

        for (i in infoList!!.indices) {
            val tagData = infoList!![i]
            val view = RainCategoryView(context)
            view.setCategoryInfo(tagData)
            val params = LayoutParams(
                if (width == 0) LayoutParams.WRAP_CONTENT else width,
                DisplayUtil.dpToPx(categoryHeight)
            )
            categoryViewList!!.add(view)
            view.setOnClickListener {
                // A hidden row ignores taps, so neither the selection nor the callback changes.
                if (visibility == GONE) return@setOnClickListener
                categoryViewList?.apply {
                    for (child in this) {
                        child.onTabSelect(child == view)
                    }
                }
                callback.invoke(tagData)
            }
            this.addView(view, params)
        }
    }

    fun defaultSelect(data: RainCategoryInfo) {
        var selectIndex = -1
        infoList?.apply {
            if (isNotEmpty()) {
                selectIndex = indexOf(data)
            }
        }
        // An item not found by equals leaves the current selection unchanged.
        if (selectIndex != -1) {
            categoryViewList?.apply {
                for ((index, child) in this.withIndex()) {
                    child.onTabSelect(index == selectIndex)
                }
            }
        }
    }
}
