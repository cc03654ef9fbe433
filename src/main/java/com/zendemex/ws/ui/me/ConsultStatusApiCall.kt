/*
 * Runs the doctor-status request from Api.getUserAccountApi() in the receiver scope and returns
 * its ResponseBean. A thrown error is logged, posted as a ZhaoLogEvent and turned into an
 * ApiException error response. A reply with one of four result codes instead ends the login and
 * cancels the scope.
 */
package com.zendemex.ws.ui.me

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

suspend fun CoroutineScope.consultStatusApiCall(urlPath: String, params: Map<*, *>?): ResponseBean<*> {
    val result: ResponseBean<*> = try {
        Api.getUserAccountApi().getDoctorStatus()
    } catch (throwable: Throwable) {
        // Cancellation is rethrown first, so a stopped caller is neither logged nor handed an
        // error response.
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val exception = ApiException.from(throwable)
        val data = if (params == null || params.isEmpty()) "" else Gson().toJson(params)
        val message = exception.message
        EventBus.getDefault().post(ZhaoLogEvent(urlPath, data, 1000, message))
        return exception.toResponse<Any>()
    }
    // Session no longer valid: drop the login and stop the scope
    if (result.result == 403
        || result.result == 1001
        || result.result == 1000
        || result.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // cancel() does not throw at this point, so result is still returned to the caller even
        // though the scope is now cancelled.
        cancel()
    }
    return result
}
