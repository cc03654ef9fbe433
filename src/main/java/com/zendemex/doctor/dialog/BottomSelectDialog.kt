package com.zendemex.doctor.dialog

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zendemex.doctor.R
import com.zendemex.ws.bean.BottomBean
import zendemex.base.BaseDialog

/** A bottom sheet: the title (type), one row per entry and cancel; a tapped row goes to selectListener. */
open class BottomSelectDialog(context: Context, private val type: String, private val list: List<BottomBean>) :
    BaseDialog(context, R.style.DialogBottom) {

    var selectListener: ((position: Int, bean: BottomBean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rows = LinearLayout(context)
        rows.orientation = LinearLayout.VERTICAL
        rows.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        rows.addView(row(type, R.color.color_999999))
        list.forEachIndexed { position, bean ->
            rows.addView(row(bean.title, R.color.color_333333).apply {
                setOnClickListener {
                    dismiss()
                    selectListener?.invoke(position, bean)
                }
            })
        }
        rows.addView(row(context.getString(android.R.string.cancel), R.color.color_333333).apply { setOnClickListener(this@BottomSelectDialog) })
        val scroll = ScrollView(context)
        scroll.addView(rows)
        setContentView(scroll)
    }

    private fun row(text: String?, color: Int): TextView {
        val view = TextView(context)
        view.text = text
        view.gravity = Gravity.CENTER
        view.setTextColor(ContextCompat.getColor(context, color))
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        view.minHeight = dp2px(context, 50f)
        return view
    }

    override fun adjustWindow() {
        super.adjustWindow()
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun onClick(v: View?) {
        cancel()
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
