/*
 * Loads consultant details for one doctorId through Api.service(), with the same handling as the
 * other call helpers. Non-cancellation errors become a logged ZhaoLogEvent plus an ApiException
 * response. Results 403, 1000, 1001 or 1002 clear CurrentData, post SystemEvent(1) and cancel the
 * receiver scope.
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

suspend fun CoroutineScope.getConsultDetailApiCall(
    urlPath: String,
    params: Map<*, *>?,
    doctorId: String
): ResponseBean<*> {
    var responseBean: ResponseBean<*>? = null
    try {
        val service = Api.service()
        responseBean = service.getConsultantDetails(doctorId)
    } catch (ex: Throwable) {
        if (ex is CancellationException) throw ex
        Log.e("HealthRequest", "request error", ex)
        val apiException = ApiException.from(ex)
        // The event carries urlPath, then the params as JSON or an empty string when they are null
        // or empty, then the fixed code 1000 and the exception message.
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath, if (params.isNullOrEmpty()) {
                    ""
                } else {
                    Gson().toJson(params)
                }, 1000, apiException.message
            )
        )
        return apiException.toResponse<Any>()
    }
    if (responseBean!!.result == 403 ||
        responseBean.result == 1001 ||
        responseBean.result == 1000 ||
        responseBean.result == 1002
    ) { // 此時token失效
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancelling does not throw here, so the response is still returned to the caller.
        cancel()
    }
    return responseBean
}
