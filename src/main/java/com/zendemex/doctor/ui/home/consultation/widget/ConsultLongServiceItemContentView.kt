/*
 * A row view that inflates its own layout into itself and offers setters for time, count and
 * status text plus a top-divider toggle. Those setters return the view so calls can be chained
 * after construction. A null argument leaves the current text untouched, and time and status also
 * skip empty strings and the literal "null". The click hook on the look area returns nothing, so
 * it has to end a chain.
 */
package com.zendemex.doctor.ui.home.consultation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.zendemex.doctor.R

class ConsultLongServiceItemContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_consult_long_service_content, this)
    }

    /**
     * 隐藏顶部分割线
     */
    fun hideTopLine(hide: Boolean): ConsultLongServiceItemContentView {
        findViewById<View>(R.id.v_divider_top).visibility = if (hide) View.GONE else View.VISIBLE
        return this
    }

    /**
     * 设置时间
     */
    fun setTime(time: String?): ConsultLongServiceItemContentView {
        time?.run {
            // The return only leaves the run block, so the method still returns this; here the
            // string "null" counts as no value.
            if (this.isEmpty() || this == "null") return@run
            findViewById<AppCompatTextView>(R.id.tv_time).text = time
        }
        return this
    }

    /**
     * 点击查看
     */
    fun addLookAction(action: () -> Unit) {
        findViewById<LinearLayout>(R.id.ll_look).apply {
            // A view holds one click listener, so calling this again replaces the earlier action.
            setOnClickListener(ActionClickListener(action))
        }
    }

    /**
     * 设置次数
     */
    fun setCount(count: Int?): ConsultLongServiceItemContentView {
        count?.run {
            // Zero is shown as "0"; only a null count skips the update.
            findViewById<AppCompatTextView>(R.id.tv_count).text = this.toString()
        }
        return this
    }

    /**
     * 状态
     */
    fun setStatus(status: String?): ConsultLongServiceItemContentView {
        status?.run {
            if (status.isEmpty() || status == "null") return@run
            findViewById<AppCompatTextView>(R.id.tv_status).text = status
        }
        return this
    }

    /**
     * Adapts a Kotlin lambda to View.OnClickListener and ignores the clicked view.
     */
    class ActionClickListener(private val action: () -> Unit) : View.OnClickListener {
        override fun onClick(view: View?) {
            action()
        }
    }
}
