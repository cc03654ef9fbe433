/*
 * Prints the stack trace of any Throwable it receives, serving as an RxJava error callback.
 */
package com.zendemex.doctor.ui.applyconsult

import io.reactivex.rxjava3.functions.Consumer

object PrintStackTraceConsumer : Consumer<Throwable> {
    override fun accept(obj: Throwable) {
        obj.printStackTrace()
    }
}
