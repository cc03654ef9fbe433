/*
 * Reports whether a context can still be used: null is dead, the application context is alive, and
 * an activity is alive until destroyed.
 */
package app.extensions

import android.app.Activity
import android.content.Context
import android.os.Build

import androidx.fragment.app.FragmentActivity

/**
 * 宿主状态
 */
fun Context?.isContextAlive(): Boolean {
    return when {
        this == null -> false
        this == this.applicationContext -> true
        // isDestroyed needs API 17, so older versions count as alive.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ->
            when (this) {
                is FragmentActivity -> !this.isDestroyed
                is Activity -> !this.isDestroyed
                else -> true
            }
        else -> true
    }
}
