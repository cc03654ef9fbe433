/*
 * Empty-state view with a message, a second content line and an image; setContent fills all three
 * and returns the view for chaining.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.zendemex.doctor.R

/**
 * 二行提示+LOGO
 */
class DoubleMsgEmptyView(context: Context) : AbsLinearLayout(context) {

    fun setContent(
        msg: String,
        content: String,
        @DrawableRes res: Int,
        block: (()->Unit)? = null
    ): DoubleMsgEmptyView {
        val tv = findViewById<AppCompatTextView>(R.id.tv_msg)
        tv.text = msg
        val tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
        tvContent.text = content
        val iv = findViewById<AppCompatImageView>(R.id.iv_empty)
        iv.setImageResource(res)
        // The image always gets a listener, even when block is null, in which case taps do
        // nothing.
        iv.setOnClickListener (ActionClickListener(block))
        return this
    }
    override fun getLayout(inflater: LayoutInflater?): View {
        // A null inflater makes the !! throw.
        return inflater?.inflate(R.layout.double_msg_empty, this, false)!!
    }

    override fun initView(view: View?) { }
}
