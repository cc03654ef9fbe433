package com.zendemex.doctor.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Gaps of space pixels between the cells of a grid list (none at its outer edges). */
class RecycleGridDivider(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spans = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        GridSpacesDecoration(spans, space, space).getItemOffsets(outRect, view, parent, state)
    }
}
