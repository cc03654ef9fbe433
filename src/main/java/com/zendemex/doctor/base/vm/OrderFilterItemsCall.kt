/*
 * Fetches order search conditions on the IO dispatcher and returns them cast to ResponseBean<T>.
 * Auth-failure codes clear the session, post SystemEvent(1) and cancel the coroutine. Other errors
 * are logged, reported as a ZhaoLogEvent and returned as a response built by ApiException.
 */
package com.zendemex.doctor.base.vm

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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun <T> orderFilterItemsCall(
    urlPath: String,
    params: Map<*, *>? = null
): ResponseBean<T> = withContext(Dispatchers.IO) {
    try {
        val result =
            Api.getOrderApi().getOrderSearchConditions() as ResponseBean<T>
        // Login expired or invalid: drop the session and cancel this scope
        if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // cancel() does not throw here, but withContext then completes with
            // CancellationException, so callers never receive this result.
            cancel()
        }
        return@withContext result
    } catch (throwable: Throwable) {
        // Rethrown so that cancellation, including the auth case above, is not turned into an
        // error response.
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val exception = ApiException.from(throwable)
        val logMessage =
            if (params.isNullOrEmpty()) "" else Gson().toJson(params)
        EventBus.getDefault()
            .post(
                ZhaoLogEvent(
                    urlPath,
                    logMessage,
                    1000,
                    exception.message
                )
            )
        return@withContext exception.toResponse()
    }
}
