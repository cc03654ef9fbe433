/*
 * Provides a search bar with an optional back button, a text input, a cancel button, a delete icon
 * and a search-history list, all inflated from one layout. After construction, a caller configures
 * it through setAction, which sets the visible parts and the starting text and wires every
 * listener, so nothing responds before that call. Searches reach the caller's search callback from
 * two paths, the keyboard Enter key and a tap on a history entry; both hide the history list and
 * add non-empty text to it. Setters return the widget so calls can be chained.
 */
package com.zendemex.doctor.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import com.dubmic.basic.utils.InputMethodUtil
import com.zendemex.doctor.R
import kotlinx.android.synthetic.main.layout_common_search_with_back.view.*

class HealthSearchWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating into this frame is what lets the synthetic properties such as edit_input and
        // btn_cancel resolve to child views used later in setAction.
        LayoutInflater.from(context).inflate(R.layout.layout_common_search_with_back, this)
    }

    fun setTopPadding(top: Int): HealthSearchWidget {
        // Only the top padding is applied, and the left, right and bottom padding of the root are
        // reset to 0.
        findViewById<LinearLayout>(R.id.ll_root).setPadding(0, top, 0, 0)
        return this
    }

    /**
     * @param keyWord 搜索关键词
     * @param hint 搜索的提示语
     * @param showBack 是否需要返回按钮
     * @param showHistory 是否需要展示历史搜索
     * @param businessType 历史搜索的业务类型
     * @param back 返回按钮的点击行为
     * @param search 点击键盘搜索或历史搜索时的行为
     * @param clear 清除输入内容时的行为
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setAction(
        keyWord: String? = null,
        hint: String?,
        showBack: Boolean = true,
        showHistory: Boolean = false,
        businessType: Int,
        back: () -> Unit,
        search: (String) -> Unit,
        clear: () -> Unit
    ): HealthSearchWidget {
        findViewById<AppCompatImageView>(R.id.iv_self_back).visibility =
            if (showBack) View.VISIBLE else View.GONE
        findViewById<SearchHistoryWidget>(R.id.widget_search_history).visibility =
            if (showHistory) View.VISIBLE else View.GONE
        // The input is focused and emptied before the keyword is written below, so a supplied
        // keyWord still ends up in the field.
        if (showHistory) {
            focusAndClearInput()
        }
        // The business type is passed even when the history list is hidden.
        widget_search_history.setBusinessType(businessType)
        findViewById<AppCompatImageView>(R.id.iv_self_back).setOnClickListener(HealthSearchBackListener(
            back))
        // A keyword that is empty or the literal text "null" leaves the input as it is and shows
        // the hint instead.
        if (keyWord.isNullOrEmpty() || keyWord == "null") {

        } else {
            edit_input.setText(keyWord)
        }
        if (keyWord.isNullOrEmpty() || keyWord == "null") {
            findViewById<AppCompatEditText>(R.id.edit_input).setHint(hint)
        }
        // Touching the input shows the cancel button and, if enabled, the history list again;
        // returning false lets the field still handle the touch for focus and cursor.
        edit_input.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                btn_cancel!!.visibility = View.VISIBLE
                if (showHistory) {
                    widget_search_history!!.visibility = View.VISIBLE
                }
                return false

            }

        })
        // Cancel hides the keyboard, empties the input and hides both the history list and itself;
        // unlike the delete icon it does not invoke clear.
        btn_cancel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                InputMethodUtil().hideSoftInput(edit_input)
                edit_input!!.setText("")
                widget_search_history!!.visibility = View.GONE
                if (btn_cancel!!.visibility != View.GONE) {
                    btn_cancel!!.visibility = View.GONE
                }
            }
        })
        /**
         *软键盘搜索按钮监听器
         */
        edit_input!!.setOnKeyListener(object : View.OnKeyListener {

            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter produces a down and an up event, and acting only on ACTION_UP fires the
                // search once per press; returning false lets the event continue.
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    when (event!!.action) {
                        KeyEvent.ACTION_UP -> {
                            InputMethodUtil().hideSoftInput(v!!)
                            widget_search_history!!.visibility = View.GONE
                            // Empty or "null" text is kept out of history, but search is still
                            // invoked with it.
                            if (edit_input!!.text.toString().isNullOrEmpty() || edit_input!!.text.toString() == "null") {
                            } else {
                                widget_search_history.addHistory(edit_input.text.toString())
                            }
                            search.invoke(edit_input.text.toString())
                        }

                    }
                }
                return false
            }

        })

        edit_input!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Whitespace-only text such as "  " counts as blank and hides the delete icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.isNullOrEmpty() || s.isBlank()) {
                    iv_delete.visibility = View.GONE
                } else {
                    iv_delete.visibility = View.VISIBLE
                }
            }

        })
        widget_search_history.setOnQuicklySearchListener(object : SearchHistoryWidget.OnQuicklySearchListener {
            // Picking an entry fills the input with the caret at its end, records it in history
            // again, hides the list and runs the search.
            override fun onQuicklySearch(query: String) {
                edit_input.setText(query)
                edit_input.setSelection(query.length)
                if (query.isNullOrEmpty() || query == "null") {
                } else {
                    widget_search_history.addHistory(query)}
                widget_search_history.visibility = View.GONE
                search.invoke(query)
            }
        })
        // Delete empties the input, notifies the caller through clear and then refocuses the
        // field.
        iv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                edit_input.setText("")
                clear.invoke()
                focusAndClearInput()
            }
        })
        return this
    }

    private fun focusAndClearInput() {
        // Focus in touch mode is enabled first so requestFocus can succeed on a touch device.
        edit_input.isFocusable = true
        edit_input.isFocusableInTouchMode = true
        edit_input.requestFocus()
        edit_input.setText("")
        edit_input.setSelection(0)
    }


    // Adapts the back lambda to a click listener.
    class HealthSearchBackListener(private val back: () -> Unit) : View.OnClickListener {
        override fun onClick(v: View?) {
            back.invoke()
        }
    }

    /**
     * 隐藏软键盘
     */
    private fun closeKey() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Assumes the widget's context is an Activity and hides the keyboard using the token of
        // its decor view.
        imm.hideSoftInputFromWindow(((context) as Activity).window.decorView.windowToken, 0)
    }

    /**
     * 弹出软键盘
     */
    private fun showKey(view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Any open keyboard is hidden first, then shown again for the given view.
        imm.hideSoftInputFromWindow(((context) as Activity).window.decorView.windowToken, 0)
        imm.showSoftInput(view, 0)
    }
}
