/*
 * Fetches the education experience for one id and returns it as a ResponseBean, throwing only on
 * cancellation. urlPath and params feed only the error log event, not the request itself. A
 * failure is reported on the EventBus and returned as ApiException.toResponse(). An auth-invalid
 * result code clears CurrentData, posts SystemEvent(1) and cancels the caller's scope, yet the
 * response is still returned.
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
 * 简历信息
 *
 * @param urlPath String
 * @param params Map<*, *>
 * @return ResponseBean<T>
 */
suspend fun <T> CoroutineScope.doctorEduRequest(
    urlPath: String,
    params: Map<*, *>?,
    id: String
): ResponseBean<T> {
    // Any Throwable but cancellation becomes an error response rather than propagating.
    val response = try {
        Api.hospitalApi().getEducationExperienceById(id) as ResponseBean<T>
    } catch (e: Throwable) {
        // Cancellation is rethrown so it keeps propagating through the coroutine instead of being
        // reported and returned as a request error.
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
