package com.zendemex.doctor.base

import g.a.a.g.g_2

/**
 * Error consumer for upload streams: it only prints the stack trace, with no retry or report.
 */
object ErrorLogConsumer : g_2<Throwable> {
    override fun accept(data: Throwable) {
        data.printStackTrace()
    }

}
