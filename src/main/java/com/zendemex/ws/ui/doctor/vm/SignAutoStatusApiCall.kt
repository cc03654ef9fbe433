/*
 * Reads the automatic signing status, which takes no request parameters. urlPath and params are
 * used only in the failure log event. A thrown error is logged, reported with code 1000 and
 * returned as an error response. Results 403, 1000, 1001 and 1002 clear CurrentData, post
 * SystemEvent(1) and cancel the scope, but the response still comes back.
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
 * Requests the automatic signing status; failures are logged and turned into an error response.
 *
 */
suspend fun CoroutineScope.signAutoStatusApiCall(
    urlPath: String,
    params: Map<String, Any>?,
): ResponseBean<*> {
    val responseBean = try {
        Api.hospitalApi().getAutoSignStatus()

    } catch (e: Throwable) {
        // Rethrowing cancellation keeps a cancelled caller from being reported as a failed
        // request.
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
        // The error response is returned directly, so the session-code check below never sees a
        // thrown failure.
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
        // Cancelling does not leave the function; the response is still returned below.
        cancel()
    }

    return responseBean
}
