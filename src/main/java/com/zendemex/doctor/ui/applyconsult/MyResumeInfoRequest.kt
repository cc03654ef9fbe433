/*
 * Fetches the personal resume and returns every outcome as a ResponseBean rather than an
 * exception, except cancellation, which is rethrown. On a thrown error it logs, posts a
 * ZhaoLogEvent with urlPath and any non-empty params as JSON, and returns the converted
 * ApiException response. A result of 403, 1000, 1001 or 1002 clears CurrentData, posts
 * SystemEvent(1) and cancels the receiver scope, while this response is still returned.
 */
package com.zendemex.doctor.ui.applyconsult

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

/**
 * 我的简历
 * */
suspend fun <T> CoroutineScope.myResumeInfoRequest(
    urlPath: String,
    params: Map<*, *>?
): ResponseBean<T> {
    // Any Throwable but cancellation becomes an error response, so this returns rather than throws.
    val response = try {
        Api.service().getPersonalResume() as ResponseBean<T>
    } catch (e: Throwable) {
        if (e is CancellationException) throw e

        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        var paramsString = ""
        if (params != null && params.isNotEmpty()) {
            paramsString = Gson().toJson(params)
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(ZhaoLogEvent(urlPath, paramsString, 1000, apiException.message))
        return apiException.toResponse()
    }
    // 登录状态失效
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")

        CurrentData.getInstance().clear()

        org.greenrobot.eventbus.EventBus.getDefault().post(SystemEvent(1))

        cancel()
    }
    return response
}
