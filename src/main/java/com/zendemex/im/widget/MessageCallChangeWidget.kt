package com.zendemex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.zendemex.doctor.bean.RoomInfoBean

/**
 * The switch above a listener chat between writing (index 1) and calling (index 2, showing the call time left); a tap
 * on the bar itself reports index 3. Expanded means the call side is chosen.
 */
class MessageCallChangeWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var clickListener: ((Int) -> Unit)? = null
    private val messageTab = tab("文字聊天", 1)
    private val callTab = tab("语音通话", 2)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setOnClickListener { clickListener?.invoke(3) }
        setExpanded(false)
    }

    private fun tab(label: String, index: Int): TextView = TextView(context).also {
        val dp = resources.displayMetrics.density
        it.text = label
        it.gravity = Gravity.CENTER
        it.setPadding(0, (10 * dp).toInt(), 0, (10 * dp).toInt())
        it.setOnClickListener { clickListener?.invoke(index) }
        addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setClickListener(listener: (Int) -> Unit) {
        clickListener = listener
    }

    fun setExpanded(expanded: Boolean) {
        callTab.isSelected = expanded
        messageTab.isSelected = !expanded
        callTab.alpha = if (expanded) 1f else 0.5f
        messageTab.alpha = if (expanded) 0.5f else 1f
    }

    fun setData(data: RoomInfoBean) {
        callTab.text = "语音通话（剩余" + data.surplusDuration / 1000 / 60 + "分钟）"
    }
}
