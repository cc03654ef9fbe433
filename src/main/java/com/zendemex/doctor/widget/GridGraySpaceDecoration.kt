/*
 * Reserves gap space around grid cells in getItemOffsets and paints lines into that space in
 * onDraw, which runs before the items are drawn. The builder takes sizes in dp and converts them
 * to pixels when build is called.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtil

/**
 * Grid lines between the cells of a GridLayoutManager list: each cell is inset by spaceSize dp on its right and
 * bottom (and the first row on its top when drawFirstLine), and lines itemLineWidth dp thick are painted in lineColor
 * in those gaps.
 */
class GridGraySpaceDecoration private constructor(
    private val space: Int,
    private val drawFirstLine: Boolean,
    color: Int,
    lineWidth: Float
) : RecyclerView.ItemDecoration() {

    private val line = minOf(lineWidth, space.toFloat())
    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Other layout managers count as a single span.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val position = parent.getChildAdapterPosition(view)
        // Positions below spanCount form the first row.
        val top = if (drawFirstLine && position in 0 until spanCount) space else 0
        outRect.set(0, top, space, space)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = child.left.toFloat()
            // The bottom line extends by line past the cell's right edge to fill the corner where
            // the right and bottom lines meet.
            val right = child.right + line
            val top = child.top.toFloat()
            val bottom = child.bottom.toFloat()
            c.drawRect(left, bottom, right, bottom + line, paint)
            // The right line hugs the cell's right edge inside the right gap.
            c.drawRect(child.right.toFloat(), top, right, bottom, paint)
            if (drawFirstLine && parent.getChildAdapterPosition(child) < ((parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1)) {
                c.drawRect(left, top - line, right, top, paint)
            }
        }
    }

    class Builder(context: Context) {
        private var space = 0f
        private var lineWidth = 1f
        /**
         * Color 0 is fully transparent unless lineColor is called.
         */
        private var color = 0
        private var drawFirstLine = false

        fun spaceSize(dp: Float) = apply { space = dp }
        fun itemLineWidth(dp: Float) = apply { lineWidth = dp }
        fun lineColor(color: Int) = apply { this.color = color }
        fun drawFirstLine(draw: Boolean) = apply { drawFirstLine = draw }

        fun build() = GridGraySpaceDecoration(
            DisplayUtil.dpToPx(space), drawFirstLine, color, DisplayUtil.dpToPx(lineWidth).toFloat()
        )
    }
}
