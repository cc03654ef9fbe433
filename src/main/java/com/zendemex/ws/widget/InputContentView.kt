/*
 * A text field with a live character counter shown as "typed/max". Hint, counter color and maximum
 * length come from XML attributes, with a default maximum of 100. A watcher rewrites the counter
 * after every edit, and a length filter caps input at the same maximum. Both count chars, so the
 * counter cannot exceed the maximum.
 */
package com.zendemex.ws.widget

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import app.util.ResourceUtil
import com.zendemex.doctor.R
import kotlinx.android.synthetic.main.relativelayout_content.view.*

/**
 * 输入框+字数统计
 *
 * numColor：字数颜色
 * hintText：hint文字
 * maxNum：最大输入字数
 */
class InputContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
        RelativeLayout(context, attrs, defStyleAttr) {

    private var hintText: String? = null
    private var numColor = ResourceUtil.getColor(com.zendemex.base.R.color.color_C4)
    private var maxNum = 100

    init {
        LayoutInflater.from(context).inflate(R.layout.relativelayout_content, this)
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            val typeArr = context.obtainStyledAttributes(attrs, R.styleable.InputContentView)
            hintText = typeArr.getString(R.styleable.InputContentView_hintText)
            numColor = typeArr.getColor(R.styleable.InputContentView_numColor, ResourceUtil.getColor(com.zendemex.base.R.color.color_C4))
            maxNum = typeArr.getInteger(R.styleable.InputContentView_maxNum, 100)
            typeArr.recycle()
        }

        // An empty or missing hint attribute keeps the hint defined in the layout.
        if (!hintText.isNullOrEmpty()) ed_content.hint = hintText
        tv_content_num.setTextColor(numColor)
        // Shows the empty state before any typing, for example "0/100" with the default maximum.
        tv_content_num.text = "0/$maxNum"
        ed_content.addTextChangedListener(MyTextWatcher(tv_content_num, maxNum))
        // Pasting 120 chars with a maximum of 100 keeps only 100, and the watcher then shows
        // "100/100".
        ed_content.filters = arrayOf(InputFilter.LengthFilter(maxNum))
    }

    fun getContent(): String {
        return ed_content.text.toString()
    }

    fun setContent(text: String?) {
        // Null, empty and the literal string "null" are ignored, leaving the current text.
        // Otherwise setText passes through the filter and the watcher, so the counter updates.
        if (!text.isNullOrEmpty() && text != "null") ed_content.setText(text)
    }

    // Holds its own counter view and limit, captured when it is constructed.
    inner class MyTextWatcher(tvNum: AppCompatTextView, maxLen: Int) : TextWatcher {

        private val tvNumView: AppCompatTextView = tvNum
        private val maxLength = maxLen

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            tvNumView.text = "${s.toString().length}/$maxLength"
        }
    }
}
