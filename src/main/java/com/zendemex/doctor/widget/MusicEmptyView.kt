/*
 * Shows an empty-state message whose text and optional tap action come from setContent, which
 * returns the view for chaining; a tap with no action does nothing.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.zendemex.doctor.R

class MusicEmptyView(context: Context) : AbsLinearLayout(context) {

    /**
     * Inflated without attaching to this view.
     */
    override fun getLayout(inflater: LayoutInflater?): View =
        inflater!!.inflate(R.layout.item_music_empty, this, false)!!


    fun setContent(content: String, block: (() -> Unit)? = null): MusicEmptyView {
        findViewById<AppCompatTextView>(R.id.tv_content).text = content
        findViewById<AppCompatTextView>(R.id.tv_content).setOnClickListener(MusicEmptyClickListener(block))
        return this
    }

    override fun initView(view: View?) {

    }

    /**
     * Holding a nullable block lets the same listener serve text with or without an action.
     */
    class MusicEmptyClickListener(private val block: (() -> Unit)?) : View.OnClickListener {
        override fun onClick(v: View?) {
            block?.invoke()
        }

    }
}
