/*
 * Logs the given message when a log upload succeeds, and ignores failures.
 */
package com.zendemex.doctor.base

import com.dubmic.basic.http.Response
import com.dubmic.basic.log.Log

class LogUploadCallback(private val logInfo: String): Response<Any> {
    override fun onSuccess(t: Any?) {
        Log.d("mylog","日志上传成功---${logInfo}")
    }

    override fun onFailure(code: Int, msg: String?) {
    }
}
