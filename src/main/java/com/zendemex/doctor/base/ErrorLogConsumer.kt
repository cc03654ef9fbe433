/*
 * Prints the stack trace of any throwable passed to it.
 */
package com.zendemex.doctor.base

import io.reactivex.rxjava3.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(data: Throwable) {
        data.printStackTrace()
    }

}
