/*
 * Runs one hospital API call and returns its ResponseBean. A thrown failure becomes an
 * ApiException response, and a log event is posted on EventBus. A result of 403, 1000, 1001 or
 * 1002 from the call clears the current session data, posts SystemEvent(1) and cancels the calling
 * scope.
 */
package com.zendemex.ws.ui.doctor.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

/**
 * 请求Request
 */
suspend fun CoroutineScope.cancelAccountRequest(
    urlPath: String,
    requestParams: Map<String, Any?>,
    logParams: Map<String, Any?>?
): ResponseBean<Any> { return try {
    Api.hospitalApi().sendFeedback(requestParams)
} catch (throwable: Throwable) {
    // Cancellation is rethrown so a stopped scope is not turned into an error response.
    if (throwable is CancellationException) throw throwable
    Log.e("HealthRequest", "request error", throwable)
    val apiException = ApiException.from(throwable)
    // A null or empty log map is sent as an empty string, anything else as JSON.
    EventBus.getDefault().post(ZhaoLogEvent(urlPath, logParams?.let {
        if (it.isEmpty()) {
            ""
        } else {
            Gson().toJson(it)
        }
    } ?: "", 1000, apiException.message))
    // This return leaves the function itself, so an error response skips the auth check below.
    return apiException.toResponse()
}.apply {
    // Invalid login: clear the session, notify the app and stop this scope
    if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancels the receiver scope's job, yet the response is still returned.
        cancel()
    }
}
}
