/*
 * Sends the switch-receive-order request and always returns a ResponseBean, never a thrown error
 * other than cancellation. A failed call is logged, posted on the EventBus as a ZhaoLogEvent and
 * converted through ApiException. A reply whose result code marks an invalid session clears
 * CurrentData, posts SystemEvent(1) and cancels the calling scope, but the response is still
 * returned.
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

suspend fun CoroutineScope.switchRecieveOrder(urlPath: String, logParams: Map<String, Any>?, params: Map<String, Any>?): ResponseBean<*> {
    val response = try {
        // Null params make the !! throw, which the Throwable branch below turns into an error
        // response.
        Api.service().switchReceiveOrder(params!!)
    } catch (e: CancellationException) {
        // Rethrown so a cancelled coroutine stops instead of being reported as a failed request.
        throw e
    } catch (e: Throwable) {
        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        // Null or empty logParams are sent as an empty string, otherwise as JSON.
        EventBus.getDefault()
            .post(
                ZhaoLogEvent(
                    urlPath,
                    if (null == logParams || logParams.isEmpty()) {
                        ""
                    } else {
                        Gson().toJson(logParams)
                    },
                    1000,
                    apiException.message
                )
            )
        return apiException.toResponse<Any>()
    }
    // Session is no longer valid: clear the current user and stop this request scope
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Only cancels the receiver scope's job; execution continues and the response is returned.
        this@switchRecieveOrder.cancel()
    }
    return response
}
