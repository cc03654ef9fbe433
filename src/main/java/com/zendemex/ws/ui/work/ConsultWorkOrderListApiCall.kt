/*
 * Fetches the in-progress order list through Api.service() and turns request failures into a
 * ResponseBean rather than throwing them. A failure is logged, posted on the EventBus as a
 * ZhaoLogEvent and converted by ApiException into the returned response. An auth-failure result
 * code clears CurrentData, posts SystemEvent(1) and cancels the scope the caller passed in, but
 * the reply is still returned.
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

internal suspend fun ConsultWorkViewModel.consultWorkOrderListApiCall(
    urlPath: String,
    params: Map<Any?, Any?>?,
    scope: CoroutineScope
): ResponseBean<TodayOrdersWrapper> {
    val result = try {
        Api.service().getTodayInProgressOrderList()
    } catch (e: Throwable) {
        // Cancellation is rethrown so that a cancelled coroutine stops instead of being reported
        // as a request error.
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
