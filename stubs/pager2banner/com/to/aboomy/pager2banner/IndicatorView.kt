// Stand-in for the pager2banner library, which no registry serves: dots for the banner pages (style 0 jumps, other styles follow the swipe).
package com.to.aboomy.pager2banner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class IndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val density = context.resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var count = 0
    private var position = 0
    private var offset = 0f
    private var radius = 3f * density
    private var ratio = 1f
    private var selectedRadius = 3f * density
    private var selectedRatio = 1f
    private var spacing = 5f * density
    private var style = 0
    private var color = Color.GRAY
    private var selectedColor = Color.WHITE
    var params: RelativeLayout.LayoutParams? = null
        private set

    fun setIndicatorRatio(ratio: Float): IndicatorView = apply { this.ratio = ratio; requestLayout() }
    fun setIndicatorRadius(radiusDp: Float): IndicatorView = apply { radius = radiusDp * density; requestLayout() }
    fun setIndicatorSelectedRatio(ratio: Float): IndicatorView = apply { selectedRatio = ratio; requestLayout() }
    fun setIndicatorSelectedRadius(radiusDp: Float): IndicatorView = apply { selectedRadius = radiusDp * density; requestLayout() }
    /**
     * Any nonzero style here only makes the dots follow the swipe, all drawn as the same rounded
     * bars, while the library draws a different shape per style, such as a bezier or a dash.
     */
    fun setIndicatorStyle(style: Int): IndicatorView = apply { this.style = style; invalidate() }
    fun setIndicatorColor(color: Int): IndicatorView = apply { this.color = color; invalidate() }
    fun setIndicatorSelectorColor(color: Int): IndicatorView = apply { selectedColor = color; invalidate() }
    fun setIndicatorSpacing(spacingDp: Float): IndicatorView = apply { spacing = spacingDp * density; requestLayout() }
    fun setParams(params: RelativeLayout.LayoutParams): IndicatorView = apply { this.params = params }

    fun initIndicatorCount(count: Int, startPosition: Int = 0) {
        this.count = count
        position = if (count == 0) 0 else startPosition.coerceIn(0, count - 1)
        offset = 0f
        visibility = if (count > 1) VISIBLE else GONE
        requestLayout()
    }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (style != 0 && count > 0) {
            this.position = position % count
            offset = positionOffset
            invalidate()
        }
    }

    fun onPageSelected(position: Int) {
        if (style == 0 && count > 0) {
            this.position = position % count
            offset = 0f
            invalidate()
        }
    }

    fun onPageScrollStateChanged(state: Int) {}

    private fun width(i: Int): Float {
        val sel = if (i == position) 1 - offset else if (i == (position + 1) % count) offset else 0f
        val normal = radius * 2 * ratio
        return normal + (selectedRadius * 2 * selectedRatio - normal) * sel
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var w = 0f
        for (i in 0 until count) w += width(i)
        w += spacing * (count - 1).coerceAtLeast(0)
        val h = 2 * maxOf(radius, selectedRadius)
        setMeasuredDimension(
            resolveSize((w + paddingLeft + paddingRight).toInt(), widthMeasureSpec),
            resolveSize((h + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        var x = paddingLeft.toFloat()
        for (i in 0 until count) {
            val w = width(i)
            val sel = if (i == position) 1 - offset else if (i == (position + 1) % count) offset else 0f
            val r = radius + (selectedRadius - radius) * sel
            rect.set(x, cy - r, x + w, cy + r)
            paint.color = if (sel >= 0.5f) selectedColor else color
            canvas.drawRoundRect(rect, r, r, paint)
            x += w + spacing
        }
    }
}
