/*
 * Extension helpers for Android UI code: dp and sp to pixel conversion through TypedValue and the
 * resources' display metrics, API-level branching for loading drawables and colors with an
 * optional theme, a foreground check based on the running task list, and an identity function
 * typed as Activity. The functions keep no state and can be called in any order.
 */
package app.ui.ext

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import kotlin.math.roundToInt

/**
 * Asks for at most one running task and returns true only when that task's top activity belongs to
 * this context's package; an empty list or a null top activity gives false.
 */
fun Context.isAppForeground() : Boolean {
    val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val list = am.getRunningTasks(1)
    if (list.isNotEmpty()) {
        val cn = list[0].topActivity
        return if (cn?.packageName == packageName) {
            // is Foreground
            true
        } else {
            // is Background
            false
        }
    }
    return false
}


/**
 * sp values scale with the display's font-scaled density, e.g. 14 sp at a scaled density of 3.0
 * gives 42.0 px, which roundToInt turns into 42; the Int overload only widens to Float first.
 */
fun Resources.spToPxRounded(sp: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, this.displayMetrics).roundToInt()
}

fun Resources.spToPxRounded(sp: Int): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), this.displayMetrics).roundToInt()
}


/**
 * The unrounded variants keep the fractional pixel, e.g. 14 sp at a scaled density of 2.625 gives
 * 36.75.
 */
fun Resources.spToPx(sp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, this.displayMetrics)
}

fun Resources.spToPx(sp: Int): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), this.displayMetrics)
}

/**
 * From API 23 the theme is passed on so themed attributes can resolve; below that the theme
 * argument is ignored, and a null theme is accepted on both paths.
 */
@SuppressLint("UseCompatLoadingForDrawables")
fun Context.getDrawable3(@DrawableRes id: Int, theme: Resources.Theme? = null): Drawable {
    @Suppress("DEPRECATION")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return resources.getDrawable(id, theme)
    }
    return resources.getDrawable(id)
}


@SuppressLint("UseCompatLoadingForDrawables")
fun Resources.getDrawable2(@DrawableRes id: Int, theme: Resources.Theme? = null): Drawable {
    @Suppress("DEPRECATION")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return getDrawable(id, theme)
    }
    return getDrawable(id)
}


/**
 * Same API split as the drawable helpers: the theme is used only from API 23 and ignored on older
 * versions.
 */
fun Context.getColor3(@ColorRes id: Int, theme: Resources.Theme? = null): Int {
    @Suppress("DEPRECATION")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return resources.getColor(id, theme)
    }
    return resources.getColor(id)
}

/**
 * dp values scale with display density, e.g. 10.3 dp at density 1.5 is 15.45 px, rounded to 15.
 */
fun Resources.dpToPxRounded(dp: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.displayMetrics).roundToInt()
}

fun Resources.dpToPxRounded(dp: Int): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), this.displayMetrics).roundToInt()
}

fun Resources.getColor2(@ColorRes id: Int, theme: Resources.Theme? = null): Int {
    @Suppress("DEPRECATION")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return getColor(id, theme)
    }
    return getColor(id)
}

fun Resources.dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.displayMetrics)
}

fun Resources.dpToPx(dp: Int): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), this.displayMetrics)
}

fun Activity.toActivity(): Activity {
    return this
}
