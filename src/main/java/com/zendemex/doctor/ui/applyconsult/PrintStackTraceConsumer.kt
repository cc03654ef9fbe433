package com.zendemex.doctor.ui.applyconsult

import g.a.a.g.g

/**
 * Error handler for the upload stream. It prints the stack trace.
 */
object PrintStackTraceConsumer : g<Throwable> {
    override fun accept(obj: Throwable) {
        obj.printStackTrace()
    }
}
