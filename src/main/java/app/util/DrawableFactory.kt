package app.util

import android.graphics.drawable.GradientDrawable

/**
 * Builds GradientDrawable shapes with optional fill, stroke and corner rounding; zero arguments
 * leave the fill and stroke unset.
 */
object DrawableFactory {
    /**
     * 创建并返回一个 GradientDrawable 形状，具有指定的颜色、描边宽度、描边颜色、圆角半径。
     */
    fun createShape(
        color: Int = 0,
        strokeWidth: Int = 0,
        strokeColor: Int = 0,
        radius: Float = 0f
    ): GradientDrawable {
        val drawable = GradientDrawable()
        // A color of 0 counts as no fill, so fully transparent black cannot be set through this
        // parameter.
        if (color != 0) {
            drawable.setColor(color)
        }
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        // radius is in dp and is converted here, while strokeWidth goes to setStroke unconverted.
        drawable.cornerRadius = DisplayUtil.dpToPxFloat(radius)
        return drawable
    }

    /**
     * 创建并返回一个 GradientDrawable 形状，具有指定的颜色、描边宽度、描边颜色、四个方向的圆角半径。
     */
    fun createShapeWithRadii(
        color: Int = 0,
        strokeWidth: Int = 0,
        strokeColor: Int = 0,
        topLeft : Float = 0f,
        bottomLeft : Float = 0f,
        topRight : Float = 0f,
        bottomRight : Float = 0f
    ): GradientDrawable {
        val drawable = GradientDrawable()
        if (color != 0) {
            drawable.setColor(color)
        }
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        // Each corner takes an x and y radius pair, ordered top-left, top-right, bottom-right,
        // bottom-left; these values are not converted from dp.
        drawable.cornerRadii = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )

        return drawable
    }
}
