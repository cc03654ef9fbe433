/*
 * Builds a grid of tappable option tags from a bean list and keeps the picks in one shared list.
 * setData rebuilds the rows, gives each tag a click handler that updates that list and the tag's
 * look, and wires the confirm button to hand the picks to the block. A later setData call starts
 * over with an empty pick list.
 */
package com.zendemex.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.ClickProxy
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

/**
 * AI问诊多选 样式1: the options as tags, three to a row; selectType 0 allows one pick, any other value several.
 * The confirm button hands the picked tags, joined with "、" in the order picked, to the block.
 */
class RobotChatMoreSelectStyleFirstView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val picked = ArrayList<RobotChatBean>()

    init {
        LayoutInflater.from(context).inflate(R.layout.item_chat_robot_more_select_style_second, this)
    }

    fun setData(list: List<RobotChatBean>?, selectType: Int = 0, btnTxt: String = "我选好了", block: (String) -> Unit) {
        // An empty or null list hides the view and returns at once, leaving any earlier rows and
        // picks in place.
        if (list.isNullOrEmpty()) {
            visibility = View.GONE
            return
        }
        picked.clear()
        val single = selectType == 0
        val button = findViewById<TextView>(R.id.tv_select)
        // Blank text or the literal string "null" leaves whatever text the button already shows.
        if (btnTxt.isNotEmpty() && btnTxt != "null") button.text = btnTxt
        button.setOnClickListener(ClickProxy(View.OnClickListener {
            // With nothing picked the tap does nothing. Otherwise the view turns INVISIBLE,
            // keeping its space, and null, empty or "null" tags are dropped before joining, which
            // makes the !! hold; picks "A" then "B" give "A、B".
            if (picked.isNotEmpty()) {
                visibility = View.INVISIBLE
                block(picked.filter { !it.tag.isNullOrEmpty() && it.tag != "null" }.joinToString("、") { it.tag!! })
            }
        }))
        val parent = findViewById<LinearLayout>(R.id.ll_parent)
        // Clears the rows of an earlier call, which a second setData would otherwise stack under.
        parent.removeAllViews()
        val tags = ArrayList<View>()
        var row: LinearLayout? = null
        list.forEachIndexed { index, bean ->
            if (index % 3 == 0) {
                row = LinearLayout(context).also { parent.addView(it) }
            }
            val item = LayoutInflater.from(context).inflate(R.layout.item_chat_robot_btn, row, false)
            item.findViewById<AppCompatTextView>(R.id.tv_content).text = bean.title
            item.alpha = 0.5f
            item.setOnClickListener {
                val select = !it.isSelected
                // In single mode, picking a tag first unselects every tag and empties the picks;
                // unpicking one only removes it.
                if (single && select) {
                    tags.forEach { other -> other.isSelected = false; other.alpha = 0.5f }
                    picked.clear()
                }
                it.isSelected = select
                it.alpha = if (select) 1f else 0.5f
                if (select) picked.add(bean) else picked.remove(bean)
            }
            tags.add(item)
            // Zero width with weight 1 splits a row evenly, so a row with one tag fills it; the
            // row is never null here because index 0 always creates one.
            row!!.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        visibility = View.VISIBLE
    }
}
