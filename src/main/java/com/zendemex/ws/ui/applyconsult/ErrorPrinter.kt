/*
 * Reusable RxJava error consumer that prints each received throwable's stack trace; printer is one
 * shared instance.
 */
package com.zendemex.ws.ui.applyconsult

import io.reactivex.rxjava3.functions.Consumer

class ErrorPrinter : Consumer<Throwable> {
    companion object {
        val printer = ErrorPrinter()
    }

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }

}
