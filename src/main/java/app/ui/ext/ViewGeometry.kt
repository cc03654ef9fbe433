/*
 * Reads a view's position and bounds in several coordinate spaces: parent, window, screen, surface
 * and its own. Rect results come either from the layout edges or from a two-int location extended
 * by width and height, and IntArray results hold x at index 0 and y at index 1. The generic
 * helpers at the end cast the view, its layout params or its parent to a type the caller picks.
 */
package app.ui.ext

import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi

/**
 * view 在父布局中的范围
 */
fun View.getFrameOnParent(): Rect = Rect(left, top, right, bottom)

/**
 * view 在屏幕中的范围
 */
fun View.getFrameOnScreen(): Rect = Rect().apply {
    // The on-screen origin is extended by the view's size, e.g. a location of (100, 200) with size
    // 50x30 gives the rect (100, 200, 150, 230).
    val location = IntArray(2)
    this@getFrameOnScreen.getLocationOnScreen(location)
    left = location[0]
    top = location[1]
    right = left + this@getFrameOnScreen.width
    bottom = top + this@getFrameOnScreen.height
}

/**
 * view 在窗口中的范围
 */
fun View.getFrameOnWindow(): Rect = Rect().apply {
    // Same construction in window coordinates, which can differ from screen ones when the window
    // itself is offset on screen.
    val location = IntArray(2)
    this@getFrameOnWindow.getLocationInWindow(location)
    left = location[0]
    top = location[1]
    right = left + this@getFrameOnWindow.width
    bottom = top + this@getFrameOnWindow.height
}

/**
 * view 在父布局中的位置坐标
 */
fun View.getLocationOnParent(): IntArray = IntArray(2).apply {
    // left and top are the layout position relative to the parent.
    this[0] = this@getLocationOnParent.left
    this[1] = this@getLocationOnParent.top
}

/**
 * view 在屏幕中的位置坐标
 */
fun View.getLocationOnScreen(): IntArray = IntArray(2).also { this.getLocationOnScreen(it) }

/**
 * view 在窗口中的位置坐标
 */
fun View.getLocationOnWindow(): IntArray = IntArray(2).also { this.getLocationInWindow(it) }

/**
 * view 在显示界面中的位置坐标
 */
@RequiresApi(Build.VERSION_CODES.Q)
fun View.getLocationOnSurface(): IntArray = IntArray(2).also { this.getLocationInSurface(it) }


/**
 * view 在相当于屏幕偏移位置坐标的可视范围
 */
fun View.getVisibleOnScreen(): Rect = Rect().also { this.getGlobalVisibleRect(it) }
/**
 * The offset point is filled in as a second output; in both overloads the Boolean result of
 * getGlobalVisibleRect is dropped.
 */
fun View.getVisibleOnScreen(offset: Point): Rect = Rect().also { this.getGlobalVisibleRect(it, offset) }

/**
 * view 自身坐标系中的可视范围
 */
fun View.getVisibleOnSelf(): Rect = Rect().also { this.getLocalVisibleRect(it) }

/**
 * The cast to a generic T is unchecked, so a wrong T shows up as a ClassCastException where the
 * caller uses the result.
 */
fun <T : View> View.asView(): T {
    return this as T
}

fun <T : ViewGroup.LayoutParams> View.asLayoutParams(): T {
    return this.layoutParams as T
}

fun <T : View> View.getParentAsView(): T {
    return this.parent as T
}
