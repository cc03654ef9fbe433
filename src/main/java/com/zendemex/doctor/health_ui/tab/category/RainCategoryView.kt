/*
 * Shows one category tab, with a title, a subtitle and an indicator line from the inflated layout,
 * styled from a RainCategoryInfo. setCategoryInfo stores the info and draws the tab unselected.
 * onTabSelect redraws it with the selected or plain styling, and does nothing before an info has
 * been set.
 */
package com.zendemex.doctor.health_ui.tab.category

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.zendemex.doctor.health_ui.R
import kotlin.jvm.JvmOverloads
import com.zendemex.doctor.health_ui.tab.category2.RainCategoryInfo

class RainCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    private var dataInfo: RainCategoryInfo? = null

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.rain_layout_category, this)
    }

    /**
     * Nothing happens while dataInfo is null. The init flag only hides the indicator line on the
     * first draw; after that, the select flag alone decides the colour, the weight and whether the
     * line shows.
     */
    private fun inflaterCategory(init: Boolean, select: Boolean) {
        dataInfo?.apply {
            if (init) {
                val image = findViewById<AppCompatImageView>(R.id.iv_line)
                image.visibility = View.INVISIBLE
            }
            // Text and size are applied only when given, so an empty string or a size of 0 keeps
            // whatever the layout defines. TextView reads the sizes as sp.
            if (!normalText.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_title).apply {
                    text = normalText
                }
            }
            if (!subTitleText.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_sub_title).apply {
                    text = subTitleText
                }
            }
            if (normalTextSize != 0f) {
                findViewById<AppCompatTextView>(R.id.tv_title).apply {
                    textSize = normalTextSize
                }
            }
            if (subTitleSize != 0f) {
                findViewById<AppCompatTextView>(R.id.tv_sub_title).apply {
                    textSize = subTitleSize
                }
            }

            if (select) {
                //选中
                if (selectColor != null) {
                    findViewById<AppCompatTextView>(R.id.tv_title).apply {
                        setTextColor(ResourcesCompat.getColor(this@RainCategoryView.resources, selectColor!!, null))
                    }
                }
                // The switch between bold and normal happens only when the info's average flag is
                // set; otherwise the title keeps its typeface in both states.
                if (average) {
                    findViewById<AppCompatTextView>(R.id.tv_title).apply {
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }
                }
                // Both branches use INVISIBLE rather than GONE, so the line keeps its space and
                // the tab keeps its size when the selection moves.
                findViewById<AppCompatImageView>(R.id.iv_line).apply {
                    visibility = View.VISIBLE
                }
            } else {
                //未选中
                if (normalColor != null) {
                    findViewById<AppCompatTextView>(R.id.tv_title).apply {
                        setTextColor(ResourcesCompat.getColor(this@RainCategoryView.resources, normalColor!!, null))
                    }
                }
                if (average) {
                    findViewById<AppCompatTextView>(R.id.tv_title).apply {
                        typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }
                }
                findViewById<AppCompatImageView>(R.id.iv_line).apply {
                    visibility = View.INVISIBLE
                }
            }
        }
    }

    fun setCategoryInfo(infoData: RainCategoryInfo) {
        dataInfo = infoData
        // New info always starts unselected; RainCategoryLayout calls onTabSelect afterwards to
        // mark a choice.
        inflaterCategory(true, false)
    }

    fun onTabSelect(select: Boolean) {
        inflaterCategory(false, select)
    }

    @ColorInt
    private fun getColor(color: Any): Int {
        return if (color is String) Color.parseColor(color) else {
            val value = color as Int
            return value
        }
    }
}
