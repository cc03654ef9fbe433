/*
 * Requests the consultant home page through Api.hospitalApi() and always returns a ResponseBean
 * for a failed request, except when the coroutine is cancelled. Errors are logged and reported as
 * a ZhaoLogEvent before ApiException builds the response. Any of the four auth codes in the reply
 * clears the session data, posts SystemEvent(1) and cancels the given scope.
 */
package com.zendemex.ws.ui.work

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

internal suspend fun ConsultWorkViewModel.consultantHomePageApiCall(
    urlPath: String,
    params: Map<Any?, Any?>?,
    scope: CoroutineScope
): ResponseBean<ConsultHomeBean> {
    val result = try {
        // urlPath and params are not sent with this request. They only fill the ZhaoLogEvent
        // posted on failure, where params becomes Gson JSON, or an empty string when it is null or
        // empty.
        Api.hospitalApi().getConsultantHomePage()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val exception = ApiException.from(e)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath,
                if (params.isNullOrEmpty()) "" else Gson().toJson(params),
                1000,
                exception.message
            )
        )
        return exception.toResponse()
    }
    // Auth no longer valid: clear the session, notify and stop the scope
    if (result.result == 403 || result.result == 1001 ||
        result.result == 1000 || result.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        scope.cancel()
    }
    return result
}
