/*
 * Runs the message-count query in the calling scope and turns failures into responses. Any
 * non-cancellation throwable is logged, reported as a ZhaoLogEvent with code 1000, and returned
 * through ApiException.toResponse. A response whose result is 403, 1000, 1001 or 1002 triggers
 * logout handling: stored login data is cleared, SystemEvent(1) is posted and the receiver scope
 * is cancelled. The response is still returned.
 */
package com.zendemex.doctor.ui.message.vm

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

suspend fun CoroutineScope.requestMessageCount(
    requestParams: Map<String, Any>,
    urlPath: String = "",
    params: Map<String, Any>? = null
): ResponseBean<*> {
    val response: ResponseBean<*>
    // Every Throwable but cancellation is caught here and converted into a response rather than
    // rethrown.
    try {
        response = Api.messageApi().queryMessageCount(requestParams)
    } catch (e: Throwable) {
        // Rethrowing cancellation lets the coroutine stop normally instead of turning it into an
        // error response.
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        // urlPath and params are used only for this log event, while requestParams goes to the
        // API; null or empty params log as an empty string.
        val jsonParams = if (params.isNullOrEmpty()) {
            ""
        } else {
            Gson().toJson(params)
        }
        EventBus.getDefault()
            .post(ZhaoLogEvent(urlPath, jsonParams, 1000, apiException.message))
        return apiException.toResponse<Any>()
    }
    val result = response.result

    // 如果已过期，需要重新登录
    if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
        // After cancel() below, the next suspension point in this scope throws
        // CancellationException. The caller only gets this response if it does not suspend again.
        LogUtil.e("HealthRequest", "request auth invalid")

        // 清除登录信息
        CurrentData.getInstance().clear()

        // 重新登陆
        EventBus.getDefault().post(SystemEvent(1))
        // 关闭协程
        cancel()
    }
    return response
}
