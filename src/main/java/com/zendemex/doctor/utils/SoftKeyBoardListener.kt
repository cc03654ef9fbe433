/*
 * Watches the global layouts of the activity's decor view and compares each visible-frame height
 * with the last recorded height. A drop or rise of more than 200 px reports the keyboard as shown
 * or hidden, with the difference.
 */
package com.zendemex.doctor.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/** Tells when the soft keyboard opens or closes, from the height of the window's visible frame. */
class SoftKeyBoardListener(activity: Activity) {
    interface KeyboardListener {
        fun onKeyboardShown(keyboardHeight: Int)
        fun onKeyboardHidden(i: Int)
    }

    private val root = activity.window.decorView
    private var visibleHeight = 0
    private var listener: KeyboardListener? = null
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val frame = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        val height = frame.height()
        // The first layout only records the baseline. For example, 1920 then 1100 reports shown
        // with 820 and makes 1100 the baseline. Changes of 200 px or less are ignored and leave
        // the baseline as it is.
        if (visibleHeight == 0) visibleHeight = height
        else if (visibleHeight - height > 200) listener?.onKeyboardShown(visibleHeight - height).also { visibleHeight = height }
        else if (height - visibleHeight > 200) listener?.onKeyboardHidden(height - visibleHeight).also { visibleHeight = height }
    }

    fun setListener(listener: KeyboardListener) {
        this.listener = listener
        // Each call adds the layout listener again.
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun unwatch(activity: Activity, listener: KeyboardListener) {
        if (this.listener === listener) this.listener = null
        // The listener is removed from the given activity's decor view, which should be the
        // activity passed to the constructor.
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
