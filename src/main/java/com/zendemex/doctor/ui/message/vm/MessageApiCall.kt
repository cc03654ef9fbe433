/*
 * Runs a message request and turns its outcome into a ResponseBean. Thrown errors are logged,
 * reported through EventBus and converted by ApiException. Certain result codes clear the stored
 * session data and cancel the calling scope.
 */
package com.zendemex.doctor.ui.message.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

/**
 * 消息相关请求通用封装
 */
internal suspend inline fun <T> CoroutineScope.apiCallWithLog(
    urlPath: String,
    logParams: Map<String, Any?>?,
    crossinline request: suspend () -> ResponseBean<T>
): ResponseBean<T> {
    val response = try {
        request()
    } catch (e: Throwable) {
        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        // A null or empty parameter map is reported as an empty string rather than serialized.
        val json = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
        EventBus.getDefault().post(ZhaoLogEvent(urlPath, json, 1000, apiException.message))
        return apiException.toResponse()
    }
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancels the receiving scope, which for the callers shown is their withContext block;
        // this runs after CurrentData is cleared and SystemEvent(1) is posted.
        cancel()
    }
    return response
}
