/*
 * An order row that binds a ConsultOrderResponse into its inflated layout. It shows a one-based
 * index and time and status texts that swap with placeholder views when the value is missing. The
 * operate button is shown only for certain order states, and its click opens the order's scheme
 * through LoginRouter, wrapped in ClickProxy. Each setData call also swaps in a new global layout
 * listener that keeps the placeholder v_operate at least as wide as the button.
 */
package com.zendemex.doctor.ui.home.consultation.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.zendemex.doctor.R
import com.zendemex.ws.bean.ConsultOrderResponse

import app.card.factory.ClickProxy
import app.login.LoginRouter

class ConsultOrderServiceItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the listener added by the last setData call, so the next call can remove it.
     */
    private var operateLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_consult_order_service, this)
    }

    /**
     * 展示底部分割线
     */
    fun showBottom(show: Boolean): ConsultOrderServiceItemView {
        findViewById<View>(R.id.v_divider_bottom).visibility = if (show) View.VISIBLE else View.GONE
        return this
    }

    /**
     * 设置文本信息
     */
    @SuppressLint("SetTextI18n")
    fun setData(data: ConsultOrderResponse, index: Int): ConsultOrderServiceItemView {
        // The index is zero-based, so index 0 shows "1".
        findViewById<AppCompatTextView>(R.id.tv_num).text = (index + 1).toString()
        //  时间
        val appointmentTime = data.appointmentTime
        appointmentTime?.run {
            if (isNotEmpty() && this != "null") {
                findViewById<View>(R.id.v_time).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_time).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_time).text = this
            }
        }
        // This is the complement of the block above: a null, empty or "null" time shows the
        // placeholder v_time instead.
        if (appointmentTime.isNullOrEmpty() || appointmentTime == "null") {
            findViewById<View>(R.id.v_time).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_time).visibility = View.GONE
        }
        //  状态
        val status = data.orderStatusName
        if(!status.isNullOrEmpty() && status != "null") {
            findViewById<AppCompatTextView>(R.id.tv_status).text = status
            findViewById<AppCompatTextView>(R.id.tv_status).visibility = View.VISIBLE
            findViewById<View>(R.id.v_status).visibility = View.GONE
        }
        if (status.isNullOrEmpty() || status == "null") {
            findViewById<View>(R.id.v_status).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_status).visibility = View.GONE
        }
        //  操作按钮
        if ((data.orderStatus == 1 || data.orderStatus == 2 || data.orderStatus == 3) && !data.appointmentTime.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_operate).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_operate).setOnClickListener(ClickProxy(View.OnClickListener { _ ->
                LoginRouter.instance.openUrl(context, data.scheme)
            }))
        } else {
            findViewById<AppCompatTextView>(R.id.tv_operate).visibility = View.GONE
        }
        // The widest button width seen so far, reset to 0 on each bind.
        var ref = 0
        // Removing the previous listener first leaves only one listener per view when the row is
        // rebound.
        operateLayoutListener?.let { findViewById<AppCompatTextView>(R.id.tv_operate).viewTreeObserver.removeOnGlobalLayoutListener(it) }
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The width only grows: if the button measures 80 and later 60, v_operate stays at
                // 80.
                if (ref == 0 || findViewById<AppCompatTextView>(R.id.tv_operate).measuredWidth > ref) {
                    ref = findViewById<AppCompatTextView>(R.id.tv_operate).measuredWidth
                    findViewById<View>(R.id.v_operate).layoutParams?.width = ref
                }
            }
        }
        operateLayoutListener = listener
        findViewById<AppCompatTextView>(R.id.tv_operate).viewTreeObserver.addOnGlobalLayoutListener(listener)
        return this
    }
}
