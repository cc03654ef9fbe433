/*
 * Reads the doctor's info from the user-account API and applies the same error path as the other
 * call helpers. Thrown non-cancellation errors are logged, reported by a ZhaoLogEvent and returned
 * as ApiException responses. The four listed result codes clear CurrentData, post SystemEvent(1)
 * and cancel the scope.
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

suspend fun CoroutineScope.getDoctorStatusApiCall(
    urlPath: String,
    params: Map<*, *>?,
): ResponseBean<*> {
    var responseBean: ResponseBean<*>? = null
    try {
        responseBean = Api.getUserAccountApi().getDoctorInfo()
    } catch (ex: Throwable) {
        if (ex is CancellationException) throw ex
        Log.e("HealthRequest", "request error", ex)
        val apiException = ApiException.from(ex)
        // A null or empty params map is logged as an empty string rather than as JSON.
        EventBus.getDefault().post(ZhaoLogEvent(urlPath,
            if (params == null || params.isEmpty()) "" else Gson().toJson(params),
            1000,
            apiException.message))
        return apiException.toResponse<Any>()
    }
    if (responseBean!!.result == 403 ||
        responseBean.result == 1001 ||
        responseBean.result == 1000 ||
        responseBean.result == 1002) { // 此時token失效
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // The scope receiving this call is cancelled, yet the body below is still returned.
        cancel()
    }
    return responseBean
}
