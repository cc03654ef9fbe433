package com.zendemex.doctor.handler

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

/** A handler on the given looper that holds its owner weakly and drops messages once the owner is gone. */
class GlobalHandler<T>(looper: Looper, owner: T) : Handler(looper) {
    private val ownerRef = WeakReference(owner)

    override fun dispatchMessage(msg: Message) {
        if (ownerRef.get() != null) super.dispatchMessage(msg)
    }
}
