/*
 * Runs a suspending network call on the IO dispatcher, converting any thrown error into a logged,
 * event-posted error response, and clears session data and cancels itself when the result code
 * marks the login invalid.
 */
package com.zendemex.doctor.api

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import app.consult.prefs.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 * 网络请求统一处理
 */
suspend inline fun <T> apiCall(
    urlPath: String = "",
    params: Map<String, String>? = null,
    crossinline call: suspend CoroutineScope.() -> ResponseBean<T>
): ResponseBean<T> = withContext(Dispatchers.IO) {
    val response = try {
        call()
    } catch (e: Throwable) {
        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        // Params are serialized only when present, so a null or empty map is logged as an empty
        // string instead of "{}".
        val paramsJson = if (params != null && params.isNotEmpty()) {
            Gson().toJson(params)
        } else {
            ""
        }
        EventBus.getDefault().post(ZhaoLogEvent(
            urlPath,
            paramsJson,
            1000,
            apiException.message
        ))
        // Returning here skips the result-code check below, so a converted exception never clears
        // the session.
        return@withContext apiException.toResponse()
    }
    // Login is no longer valid: clear the current session and notify listeners
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancelling the withContext scope makes apiCall throw CancellationException to its caller
        // instead of returning this response.
        cancel()
    }
    response
}
