/*
 * Shows a list of texts one at a time in a ViewFlipper, one single-line, end-ellipsized TextView
 * per item, switching between them with the platform fade-in and fade-out animations.
 */
package com.zendemex.doctor.widget.marqueeview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.ViewFlipper

/** A one-line text ticker: each item scrolls up in turn, every 3 s; a tap reports the shown item. */
class MarqueeView<T : CharSequence> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    interface OnItemClickListener2 {
        fun onItemClick(position: Int, textView: TextView)
    }

    private val items = mutableListOf<T>()
    private var listener: OnItemClickListener2? = null

    init {
        flipInterval = 3000
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)
    }

    fun setItems(list: List<T>) = startWithList(list)

    /**
     * Replaces all content: flipping stops and the old views are removed before the list is
     * copied, so later changes to the caller's list are not seen.
     */
    fun startWithList(list: List<T>) {
        stopFlipping()
        removeAllViews()
        clearAnimation()
        items.clear()
        items.addAll(list)
        items.forEachIndexed { index, text ->
            val textView = TextView(context).apply {
                this.text = text
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.CENTER_VERTICAL
                // The listener is read at tap time, so it can be set before or after the list, and
                // the index is the item's place in that list.
                setOnClickListener { listener?.onItemClick(index, this) }
            }
            addView(textView)
        }
        // A single item stays still, and an empty list shows nothing.
        if (items.size > 1) startFlipping()
    }

    fun setOnItemClickListener(listener: OnItemClickListener2?) {
        this.listener = listener
    }
}
