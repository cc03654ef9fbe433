/*
 * Fetches the work-platform data for one timestamp through Api.service(). A failure is logged,
 * posted as a ZhaoLogEvent and returned as an ApiException-built ResponseBean instead of being
 * thrown. A cancellation is rethrown. An auth-failure code clears CurrentData, posts
 * SystemEvent(1) and cancels the passed scope before the reply is returned unchanged.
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

internal suspend fun ConsultWorkViewModel.oneDayDataApiCall(
    urlPath: String,
    params: Map<Any?, Any?>?,
    scope: CoroutineScope,
    timeStamp: String
): ResponseBean<ConsultHomeBeanOrderData> {
    val result = try {
        // timeStamp is the only argument that reaches the request. urlPath and params serve only
        // the error event below.
        Api.service().getWorkPlatformTime(timeStamp)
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
        // This cancels whatever scope the caller supplied. oneDayData passes the scope of its own
        // withContext block.
        scope.cancel()
    }
    return result
}
