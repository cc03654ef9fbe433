/*
 * A self-hiding overlay that shows the text of one message item. setData makes it visible and
 * fills the text view, and any touch on the root or click on the text hides it again.
 */
package com.zendemex.doctor.ui.message.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem

import kotlinx.android.synthetic.main.layout_message_simple_text.view.*

@SuppressLint("ClickableViewAccessibility")
class SimpleMessageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) :
    FrameLayout(context, attrs, defStyleAttr) {

    var canOrder = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_message_simple_text, this)

        // Returning true consumes every touch event, so touches on the root never reach views
        // beneath it while it hides itself.
        fl_root.setOnTouchListener { _, _ ->
            this.visibility = View.GONE
            true
        }
        tv_content.setOnClickListener {
            this.visibility = View.GONE
        }
    }

    fun setData(data: AppMessageItem) {
        // Visibility is reset here because either listener may have hidden the view after the
        // previous call.
        this.visibility = View.VISIBLE
        val content = data.content
        val text = content?.text

        // Blank text and the literal string "null" are not shown, so the view's text is cleared.
        if (!text.isNullOrEmpty() && text != "null") {
            tv_content.text = text
        } else {
            tv_content.text = ""
        }
    }
}
