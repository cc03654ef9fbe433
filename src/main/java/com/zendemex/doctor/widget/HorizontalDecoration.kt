package com.zendemex.doctor.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Gap of spacing px after each item of a horizontal list; the last item gets it only when lastMarginVisibility. */
class HorizontalDecoration @JvmOverloads constructor(
    private val spacing: Int,
    private val lastMarginVisibility: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = position == state.itemCount - 1
        outRect.set(0, 0, if (last && !lastMarginVisibility) 0 else spacing, 0)
    }
}
