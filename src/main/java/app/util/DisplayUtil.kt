/*
 * Converts between dp, sp and pixels and reads the screen size, all from the display metrics of
 * the application held by AppContext; every method falls back to 0, or zeros, when no application
 * is available.
 */
package app.util

import android.util.TypedValue

object DisplayUtil {

    /**
     * toInt truncates, so 1.5dp at density 2.0 gives 3, while 0.7dp at density 1.0 gives 0.
     */
    fun dpToPx(dpValue: Float): Int {
        return AppContext.instance.getApplication()?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                it.resources.displayMetrics
            ).toInt()
        } ?: 0
    }

    fun dpToPx(dpValue: Int): Int = dpToPx(dpValue.toFloat())

    fun dpToPxFloat(dpValue: Float): Float {
        return AppContext.instance.getApplication()?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                it.resources.displayMetrics
            )
        } ?: 0.0f
    }

    fun pxToSp(value: Float): Int {
        return AppContext.instance.getApplication()?.let {
            // Adding 0.5 before toInt rounds to the nearest whole number: 30px at scaledDensity
            // 2.0 gives 15.5, truncated to 15, and 31px gives 16.
            val scale = it.resources.displayMetrics.scaledDensity
            (value / scale + 0.5f).toInt()
        } ?: 0
    }

    fun spToPx(value: Float): Int {
        return AppContext.instance.getApplication()?.let {
            val scale = it.resources.displayMetrics.scaledDensity
            (value * scale + 0.5f).toInt()
        } ?: 0
    }

    fun getScreenWidth(): Int {
        return AppContext.instance.getApplication()?.let {
            it.resources.displayMetrics.widthPixels
        } ?: 0
    }

    fun getScreenHeight(): Int {
        return AppContext.instance.getApplication()?.let {
            it.resources.displayMetrics.heightPixels
        } ?: 0
    }

    fun getScreenSize(): Array<Int> {
        return AppContext.instance.getApplication()?.let {
            val dm = it.resources.displayMetrics
            // Index 0 holds the width and index 1 the height.
            arrayOf(dm.widthPixels, dm.heightPixels)
        } ?: arrayOf(0, 0)
    }
}
