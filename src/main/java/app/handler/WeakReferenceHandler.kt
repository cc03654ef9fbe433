/*
 * Handler on the given looper that holds its target only weakly, through ref.
 */
package app.handler

import android.os.Handler
import android.os.Looper

import java.lang.ref.WeakReference

class WeakReferenceHandler<T>(looper: Looper, target: T) : Handler(looper) {
    val ref: WeakReference<T> = WeakReference(target)
}
