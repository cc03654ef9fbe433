/*
 * Sends the delete request for a service item by its id and returns the response. If the call
 * throws anything other than a cancellation, the error is logged and a log event is posted, built
 * from urlPath and requestParams. An error response from ApiException is then returned. When the
 * result code is 403, 1000, 1001 or 1002, the current user is logged out, a system event is posted
 * and the given scope is cancelled, and the response is still returned.
 */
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

suspend fun deleteServiceApiCall(
    scope: CoroutineScope,
    urlPath: String,
    requestParams: Map<String, Any>?,
    serviceId : Long
): ResponseBean<*> {
    val responseBean: ResponseBean<*>
    try {
        responseBean = Api.service().deleteServiceItem(id = serviceId.toString())

    } catch (t: Throwable) {
        // Cancellation is rethrown so coroutine cancellation keeps propagating instead of being
        // reported as a failed request.
        if (t is CancellationException) throw t
        Log.e("HealthRequest", "request error", t)
        val exception = ApiException.from(t)
        // 发送异常日志事件
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath,
                if (requestParams.isNullOrEmpty()) "" else Gson().toJson(requestParams),
                1000,
                exception.message
            )
        )
        return exception.toResponse<Any>()
    }

    if (responseBean.result == 403 ||
        responseBean.result == 1001 ||
        responseBean.result == 1000 ||
        responseBean.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.user().logout();
        EventBus.getDefault().post(SystemEvent(0x1))
        scope.cancel()
    }

    return responseBean
}
