package com.zendemex.ws.ui.me

import g.a.a.g.g_2

/**
 * Error consumer passed to the upload subscription; it only prints the stack trace.
 */
object ErrorPrinter : g_2<Throwable>{
    override fun accept(obj: Throwable) {
        obj.printStackTrace()
    }
}
