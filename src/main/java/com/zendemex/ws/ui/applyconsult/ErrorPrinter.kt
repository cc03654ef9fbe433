package com.zendemex.ws.ui.applyconsult

import g.a.a.g.g_2

class ErrorPrinter : g_2<Throwable> {
    companion object {
        /**
         * The printer holds no state, so this one instance can serve every caller.
         */
        val printer = ErrorPrinter()
    }

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
