/*
 * Fetches the doctor status from the user-account API and returns the response bean. Failures are
 * logged, reported as a ZhaoLogEvent and converted to an error response. Result codes 403, 1000,
 * 1001 and 1002 are handled as an invalid login.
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

suspend fun CoroutineScope.consultStatusApiCall(
    urlPath: String,
    params: Map<String?, Any?>? = null
): ResponseBean<*> {
    // runCatching also catches CancellationException; it is rethrown rather than turned into an error response.
    val result = kotlin.runCatching {
        Api.getUserAccountApi().getDoctorStatus()
    }.getOrElse {
        if (it is CancellationException) throw it
        Log.e(
            "HealthRequest",
            "request error",
            it

        )
        // urlPath and params feed only this report; a null or empty params map is sent as an empty
        // string instead of JSON.
        val e = ApiException.from(it)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath,
                if (params.isNullOrEmpty()) "" else Gson().toJson(params),
                1000,
                e.message
            )
        )
        return e.toResponse<Any>()
    }
    if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancels the receiving scope, so later suspensions in that scope throw
        // CancellationException, yet the response below is still returned.
        cancel()
    }
    return result
}
