/*
 * Subscription error handler that prints each throwable's stack trace.
 */
package com.zendemex.ws.ui.me

import io.reactivex.rxjava3.functions.Consumer

object ErrorPrinter : Consumer<Throwable>{
    override fun accept(obj: Throwable) {
        obj.printStackTrace()
    }
}
