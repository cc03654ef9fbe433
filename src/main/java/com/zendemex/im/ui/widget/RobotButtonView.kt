/*
 * Renders a list of RobotChatBean items as a row of equally weighted text buttons inside an
 * inflated layout. setData clears the row, builds one button per item through createButtonView,
 * and hides the whole view when the list is null or empty. A tap goes through TagClickListener to
 * a wrapper that hides this view, empties the row and then calls the caller's action, so each set
 * of buttons answers one tap until setData runs again.
 */
package com.zendemex.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

class RobotButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.robot_bottom_btn_view, this)
    }

    /**
     * Earlier buttons are removed first, so repeated calls replace the row instead of appending to
     * it; this is returned so the call can be chained.
     */
    fun setData(chatBeanList: MutableList<RobotChatBean>?, action: (tag: String?) -> Unit): RobotButtonView {
        findViewById<LinearLayout>(R.id.ll_button_bottom).removeAllViews()
        chatBeanList?.apply {
            forEachIndexed { index, item ->
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                // Only the last button gets no end margin, which leaves 13dp gaps between
                // neighbours; with three items, the first two get 13dp each.
                params.marginEnd = if (isEmpty() || index == size - 1) {
                    0
                } else {
                    DisplayUtil.dpToPx(13f)
                }
                params.weight = 1F

                // Hiding and clearing run before action, so the row is already gone when the
                // caller's callback runs.
                createButtonView(item) {
                    visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_button_bottom).removeAllViews()
                    action(it)
                }.also {
                    findViewById<LinearLayout>(R.id.ll_button_bottom).addView(it, params)
                }
            }
        }

        visibility = if (chatBeanList.isNullOrEmpty()) View.GONE else View.VISIBLE

        return this
    }
    private class TagClickListener(private val action: (tag: String?) -> Unit, private val bean: RobotChatBean) : View.OnClickListener {
        override fun onClick(p0: View?) {
            action(bean.tag)
        }
    }

    private fun createButtonView(bean: RobotChatBean, action: (tag: String?) -> Unit): AppCompatTextView {
        return AppCompatTextView(context).apply {
            setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_565656))
            gravity = Gravity.CENTER
            setPadding(DisplayUtil.dpToPx(12f), 0, DisplayUtil.dpToPx(12f), 0)
            textSize = 12f
            background = ResourceUtil.getDrawable(R.drawable.shape_chat_button_tag_bg)
            // A null, empty or literal "null" title leaves the button without text, but the button
            // is still added and clickable.
            bean.title.let {
                if (it != null && !it.isNullOrEmpty() && it != "null") text = it
            }

            setOnClickListener(TagClickListener(action,bean))
        }
    }
}
