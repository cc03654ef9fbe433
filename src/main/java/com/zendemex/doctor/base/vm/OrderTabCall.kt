/*
 * Requests the order list tabs with params on the IO dispatcher and returns the response cast to
 * ResponseBean<T>. Auth-failure codes clear the session, post SystemEvent(1) and cancel the
 * coroutine. Other errors become a ZhaoLogEvent and a response built by ApiException.
 */
package com.zendemex.doctor.base.vm

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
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

suspend fun <T> orderTabCall(
    params: HashMap<String, Any>
): ResponseBean<T> = withContext(Dispatchers.IO) {
    try {
        val result =
            Api.getOrderApi().getOrderListTabs(params) as ResponseBean<T>
        // Login expired or invalid: drop the session and cancel this scope
        if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling the withContext scope makes the call end in CancellationException rather
            // than returning result.
            cancel()
        }
        return@withContext result
    } catch (throwable: Throwable) {
        // Cancellation must propagate rather than become an error response.
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val exception = ApiException.from(throwable)
        // Unlike orderFilterItemsCall, this report carries an empty path and empty params, only
        // the exception message.
        EventBus.getDefault()
            .post(
                ZhaoLogEvent(
                    "",
                    "",
                    1000,
                    exception.message
                )
            )
        return@withContext exception.toResponse()
    }
}
