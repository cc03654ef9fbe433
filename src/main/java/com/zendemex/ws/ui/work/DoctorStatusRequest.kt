/*
 * Fetches the doctor's account status, following the same error and auth handling as the banner
 * request. Failures are logged and turned into an error response. Auth result codes clear the
 * session and cancel the caller's scope.
 */
package com.zendemex.ws.ui.work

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

suspend fun CoroutineScope.requestDoctorStatus(
    urlPath: String,
    params: Map<*, *>?
): ResponseBean<*> {
    val responseBean = try {
        Api.getUserAccountApi().getDoctorStatus()
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val apiException = ApiException.from(throwable)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath,
                if (params.isNullOrEmpty()) "" else Gson().toJson(params),
                1000,
                apiException.message
            )
        )
        // The error bean goes back to the caller like a normal response, so callers must check its
        // result code rather than expect an exception.
        return apiException.toResponse<Any>()
    }
    // Auth failure: clear the session, notify the app and cancel the calling scope
    if (responseBean.result == 403
        || responseBean.result == 1001
        || responseBean.result == 1000
        || responseBean.result == 1002
    ) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // cancel() does not throw here, so the caller still receives the bean after its scope is
        // cancelled; only a later suspension in that scope sees the cancellation.
        cancel()
    }
    return responseBean
}
