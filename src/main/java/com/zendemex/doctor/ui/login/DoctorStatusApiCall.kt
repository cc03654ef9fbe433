/*
 * Runs the same request, failure reporting and invalid-login handling as consultStatusApiCall, but
 * calls getDoctorInfo instead of getDoctorStatus.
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

suspend fun CoroutineScope.doctorStatusApiCall(
    urlPath: String,
    params: Map<String?, Any?>? = null
): ResponseBean<*> {
    val result = kotlin.runCatching {
        Api.getUserAccountApi().getDoctorInfo()
    }.getOrElse {
        // runCatching also catches CancellationException, so it is rethrown here to keep coroutine
        // cancellation working rather than becoming an error response.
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
        return e.toResponse<Any>()
    }
    // A call that succeeds can still report a failed session: on these codes the stored current
    // data is cleared and SystemEvent(1) is posted before the scope is cancelled.
    if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        cancel()
    }
    return result
}
