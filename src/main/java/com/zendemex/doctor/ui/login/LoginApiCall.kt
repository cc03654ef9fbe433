/*
 * Logs in by mobile with loginParams and returns the response bean, using the same failure
 * reporting and invalid-login handling as the status calls. Only loginParams is sent to the API;
 * urlPath and params go only into the ZhaoLogEvent posted on failure, so the login fields never
 * appear in that report.
 */
package com.zendemex.doctor.ui.login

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

suspend fun CoroutineScope.loginApiCall(
    urlPath: String,
    params: Map<String?, Any?>? = null,
    loginParams: Map<String, Any>
): ResponseBean<*> {
    val result = kotlin.runCatching {
        // Any throwable other than cancellation becomes e.toResponse() instead of propagating.
        Api.getUserAccountApi().loginByMobile(loginParams)
    }.getOrElse {
        if (it is CancellationException) throw it
        Log.e(
            "HealthRequest",
            "request error",
            it
        )
        val e = ApiException.from(it)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath,
                if (params.isNullOrEmpty()) "" else Gson().toJson(params),
                1000,
                e.message
            )
        )
        // Returning the error response here skips the result-code check below.
        return e.toResponse<Any>()
    }
    // Each of these four codes clears CurrentData, posts SystemEvent(1) and cancels the receiving
    // scope before the result is returned.
    if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        cancel()
    }
    return result
}
