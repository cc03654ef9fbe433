/*
 * Inflates a row with a content text and a radio icon into itself and offers chainable setters
 * that each return the same view. The card given to setCard is only stored and handed back by
 * getCard. itemSelect records the last status passed to select, and getSelectStatus reports it.
 */
package com.zendemex.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.ClickProxy
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card130Bean

class SingleSelectView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, def: Int = -1) : FrameLayout(context, attributeSet, def) {
    init {
        LayoutInflater.from(context).inflate(R.layout.item_chat_robot_single_select, this, true)
    }

    private var card: Card130Bean? = null
    private var itemSelect = false

    fun setCard(card: Card130Bean): SingleSelectView {
        this.card = card
        return this
    }

    fun getCard() = card

    fun getSelectStatus() = itemSelect

    /**
     * When selected, the icon is always shown whatever hide says. When unselected, hide picks
     * INVISIBLE rather than GONE, so the icon still keeps its space in the row.
     */
    fun select(status: Boolean, hide: Boolean): SingleSelectView {
        itemSelect = status
        if (status) {
            findViewById<AppCompatImageView>(R.id.rb_select).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.rb_select).setImageResource(R.drawable.app_consult_radio_sex_select)
        } else {
            findViewById<AppCompatImageView>(R.id.rb_select).setImageResource(R.drawable.app_robot_select_normal)
            findViewById<AppCompatImageView>(R.id.rb_select).visibility = if (hide) View.INVISIBLE else View.VISIBLE
        }
        return this
    }

    fun addAction(block: () -> Unit): SingleSelectView {
        // The text and the icon each get their own ClickProxy around the same block, so a tap on
        // either one runs it.
        findViewById<AppCompatTextView>(R.id.tv_content).setOnClickListener(ClickProxy(View.OnClickListener { block() }, 500))
        findViewById<AppCompatImageView>(R.id.rb_select).setOnClickListener(ClickProxy(View.OnClickListener { block() }, 500))
        return this
    }

    fun setContent(content: String?, hide: Boolean): SingleSelectView {
        // Null, empty or the literal text "null" leaves whatever text was shown before.
        if (!content.isNullOrEmpty() && content != "null") {
            findViewById<AppCompatTextView>(R.id.tv_content).text = content

        }
        // This sets the icon's visibility whatever the select state is, so calling setContent
        // after select(true, …) with hide true hides a selected icon.
        findViewById<AppCompatImageView>(R.id.rb_select).visibility = if (hide) View.INVISIBLE else View.VISIBLE
        return this
    }
}
