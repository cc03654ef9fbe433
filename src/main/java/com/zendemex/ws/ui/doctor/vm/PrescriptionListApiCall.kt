/*
 * Requests the prescription list and turns every failure except coroutine cancellation into a
 * returned ResponseBean rather than an exception. A thrown error is logged, converted through
 * ApiException, reported as a ZhaoLogEvent with the path, params as JSON and code 1000, and then
 * returned as an error response.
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
 * Requests the prescription list; failures are logged and turned into an error response.
 *
 */
suspend fun CoroutineScope.prescriptionListApiCall(
    urlPath: String,
    params: Map<String, Any>?,
    requestParams: Map<String, Any>,
): ResponseBean<*> {

    val responseBean = try {
        Api.hospitalApi().getPrescriptionList(requestParams)
    } catch (e: Throwable) {
        // Cancellation is rethrown so the coroutine still stops, instead of being logged and
        // reported as a failed request.
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val exception = ApiException.from(e)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath, if (!params.isNullOrEmpty()) Gson().toJson(params) else "",
                1000,
                exception.message
            )
        )
        return exception.toResponse<Any>()
    }
    // Session no longer valid: clear it, announce it and cancel the scope.
    if (responseBean.result == 403
        || responseBean.result == 1001
        || responseBean.result == 1000
        || responseBean.result == 1002
    ) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // cancel() only marks the receiving scope as cancelled; execution goes on, and the
        // session-failure response is still returned below.
        cancel()
    }
    return responseBean
}
