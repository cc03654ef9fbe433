/*
 * Draws a light gray full ring with a white arc over it whose sweep is proportional to the stored
 * progress; setProgress clamps the value and triggers a redraw.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring that fills clockwise from the top with the progress, 0 to 100. */
class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var progress = 0
    private val stroke = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
    }
    private val oval = RectF()

    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by half the stroke because a stroke is centered on its path; otherwise its outer
        // half would be clipped at the view edge.
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.WHITE
        // -90° starts the arc at 12 o'clock; progress 25 sweeps 90°.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, paint)
    }
}
