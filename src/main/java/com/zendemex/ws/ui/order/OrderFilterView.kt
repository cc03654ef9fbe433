/*
 * Builds its whole view in code: a translucent black backdrop filling the parent, with a white
 * panel at the top that holds the flow group and a reset/confirm row. The chosen value lives in
 * selected; the flow group's callback writes it and confirm reads it. Callers supply data and
 * listeners through setters that return this for chaining.
 */
package com.zendemex.ws.ui.order

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zendemex.base.view.Button
import com.zendemex.ws.bean.FilterParser

/**
 * Full-screen order filter: one single-choice group of order types over a dimmed backdrop. Confirm hands on
 * {"transferType": value}, or an empty map when nothing (or "-1", all) is chosen; a tap on the backdrop dismisses.
 */
class OrderFilterView(context: Context) : FrameLayout(context) {

    private val flowView = OrderFilterFlowItemView<FilterParser>(context)
    private var selected: String? = null
    private var confirmListener: ((Map<String, String>) -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // ARGB 0x66000000 is black at alpha 0x66, about 40%, so the page behind stays visible.
        setBackgroundColor(0x66000000)
        setOnClickListener { dismissListener?.invoke() }
        val density = resources.displayMetrics.density
        val panel = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            // 16dp converted to pixels, for example 48 px at density 3.
            val pad = (16 * density).toInt()
            setPadding(pad, pad, pad, pad)
            // The panel consumes its own taps, so only taps on the backdrop reach the dismiss
            // listener.
            isClickable = true
        }
        panel.addView(flowView.setTitle("订单类型"))
        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        buttons.addView(Button(context).apply {
            text = "重置"
            setOnClickListener {
                // Reset clears both the stored value and the group's visible choice, but it
                // neither notifies listeners nor dismisses.
                selected = null
                flowView.reset()
            }
        })
        buttons.addView(Button(context).apply {
            text = "确定"
            setOnClickListener {
                val value = selected
                // For example, "-1" or nothing chosen gives an empty map, while "2" gives
                // {transferType=2}.
                confirmListener?.invoke(
                    if (value.isNullOrEmpty() || value == "-1") emptyMap() else mapOf("transferType" to value)
                )
                // Confirm always dismisses after notifying the listener.
                dismissListener?.invoke()
            }
        })
        panel.addView(buttons)
        addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
    }

    fun setFilterData(list: List<FilterParser>?): OrderFilterView {
        // A null list is shown as empty. The current selected value is passed in so the group can
        // mark it, and choices update selected.
        flowView.setContent(list ?: emptyList(), selected, OrderFilterFlowItemView.InputType.TYPE_FILTER) {
            selected = it
        }
        return this
    }

    fun setOnConfirmListener(listener: (Map<String, String>) -> Unit): OrderFilterView {
        confirmListener = listener
        return this
    }

    fun setOnDismissListener(listener: () -> Unit): OrderFilterView {
        dismissListener = listener
        return this
    }
}
