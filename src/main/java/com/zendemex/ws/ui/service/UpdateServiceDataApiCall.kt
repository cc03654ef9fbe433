package com.zendemex.ws.ui.service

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

/**
 * Sends request to the modify endpoint and returns a ResponseBean in every case: a thrown error is
 * logged, posted as a ZhaoLogEvent and converted by ApiException, and the four listed result codes
 * clear CurrentData, post SystemEvent(1) and cancel the scope.
 */
suspend fun CoroutineScope.updateServiceDataApiCall(
    urlPath: String,
    params: Map<String, Any>?,
    request: Map<String, Any>?
): ResponseBean<*> {
    val response: ResponseBean<*>
    try {
        // A null request throws here and lands in the catch, giving an error response.
        response = Api.service().modifyServiceItem(request!!)
    } catch (e: Throwable) {
        // Cancellation must propagate, so it is not turned into a response.
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        // Params become JSON only when non-null and non-empty.
        val des = if (params?.isEmpty() == false) Gson().toJson(params) else ""
        EventBus.getDefault()
            .post(ZhaoLogEvent(urlPath, des, 1000, apiException.message))
        return apiException.toResponse<Any>()
    }
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        // 鉴权无效
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancelling does not stop this call, which still returns the response.
        cancel()
    }
    return response
}
