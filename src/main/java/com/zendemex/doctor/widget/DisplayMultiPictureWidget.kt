/*
 * Rebuilds a vertical column of SimpleDraweeViews on each setDataSource call, one per source. Taps
 * are routed to one listener with the picture's index, and long presses to the other; both
 * listeners are optional.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import app.util.DisplayUtil
import com.facebook.drawee.view.SimpleDraweeView
import java.io.File

/** Shows the pictures of a chat message (comma-separated sources), the first sized from "width*height". */
class DisplayMultiPictureWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnClickEventListener {
        fun onClickEvent(view: View, index: Int)
    }

    interface OnClickLongEventListener {
        fun onClickLongEvent()
    }

    private var clickListener: OnClickEventListener? = null
    private var longClickListener: OnClickLongEventListener? = null

    init {
        orientation = VERTICAL
    }

    fun setOnClickEventListener(listener: OnClickEventListener?) {
        clickListener = listener
    }

    fun setOnClickLongEventListener(listener: OnClickLongEventListener?) {
        longClickListener = listener
    }

    fun setDataSource(cover: String?, size: String?) {
        removeAllViews()
        // Blank entries and the literal text "null" are dropped; a null cover leaves the widget
        // empty.
        val sources = cover?.split(",")?.filter { it.isNotBlank() && it != "null" } ?: return
        val max = DisplayUtil.dpToPx(140f).toInt()
        val parts = size?.split("*")?.mapNotNull { it.trim().toIntOrNull() }
        var width = max
        var height = max
        // Only a lone picture with two positive dimensions is scaled, with its longer side kept at
        // 140 dp. Example: "400*200" gives a height of max/2. Otherwise every picture is a
        // max-by-max square.
        if (sources.size == 1 && parts != null && parts.size == 2 && parts[0] > 0 && parts[1] > 0) {
            if (parts[0] >= parts[1]) height = max * parts[1] / parts[0] else width = max * parts[0] / parts[1]
        }
        sources.forEachIndexed { index, source ->
            val view = SimpleDraweeView(context)
            // A leading slash is read as a local file path.
            view.setImageURI(if (source.startsWith("/")) Uri.fromFile(File(source)) else Uri.parse(source))
            view.setOnClickListener { clickListener?.onClickEvent(it, index) }
            view.setOnLongClickListener {
                longClickListener?.onClickLongEvent()
                // The long press counts as handled only when a listener exists.
                longClickListener != null
            }
            // Pictures after the first are spaced 8 px apart.
            addView(view, LayoutParams(width, height).apply { topMargin = if (index > 0) 8 else 0 })
        }
    }
}
