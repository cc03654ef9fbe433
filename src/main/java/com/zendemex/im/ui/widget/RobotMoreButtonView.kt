/*
 * Shows RobotChatBean titles as a horizontally scrollable strip of inflated item views. The
 * constructor adds one LinearLayout child marked with a constant tag, and setData and
 * removeContentView both find that child by its tag to fill or clear it. Items whose title is
 * null, empty or the text "null" are left out entirely. Tapping an item hides the strip, clears it
 * and passes that item's tag to the caller's action.
 */
package com.zendemex.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.DensityUtil2
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

class RobotMoreButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val mInflater = LayoutInflater.from(context)

    init {
        isHorizontalScrollBarEnabled = false
        // HorizontalScrollView accepts only one direct child, so items go into this container
        // rather than onto the view itself.
        addDirectChild()
    }

    // Single horizontal container that holds the buttons
    private fun addDirectChild() {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        // Wrap-content width lets the row grow wider than the screen, which is what gives the
        // scroll view something to scroll.
        val layoutPar = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
        layout.tag = directViewTag
        layout.setPadding(DensityUtil2.dp2px(15F), 0, 0, 0)
        addView(layout, layoutPar)
    }


    fun setData(chatBeanList: MutableList<RobotChatBean>?, action: (tag: String?) -> Unit): RobotMoreButtonView {

        if (chatBeanList.isNullOrEmpty()) {
            visibility = View.GONE
        } else {
            val layout = findViewWithTag<LinearLayout>(directViewTag)
            visibility = View.VISIBLE
            layout.removeAllViews()
            val size = chatBeanList.size
            for (i in 0..size - 1) {
                // The item is inflated without a parent, so its root layout params are dropped and
                // addView supplies default ones.
                val itemView = mInflater.inflate(R.layout.item_chat_robot_btn, null)
                val tvContent = itemView.findViewById<AppCompatTextView>(com.zendemex.base.R.id.tv_content)
                val title = chatBeanList[i].title
                // Unlike RobotButtonView, an item without a usable title is skipped instead of
                // shown as a blank button.
                if (title != null && !title.isEmpty() && title != "null") {
                    tvContent.text = title
                    tvContent.setOnClickListener {
                        visibility = View.GONE
                        layout.removeAllViews()
                        // The tag is read from the caller's list at tap time, so changes made to
                        // that list after setData affect which tag gets sent.
                        action(chatBeanList[i].tag)
                    }
                    layout.addView(itemView)
                }
            }
        }
        return this
    }

    /**
     * Clears the strip the same way a tap does, but calls no action.
     */
    fun removeContentView() {
        visibility = View.GONE
        findViewWithTag<LinearLayout>(directViewTag).removeAllViews()
    }

    companion object {
        private const val directViewTag = "tag_direct_view"
    }

}
