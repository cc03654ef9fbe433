/*
 * Loads the doctor's order list into CardNoTopViewModel. The request runs on the IO dispatcher,
 * and a failure is logged, posted as a ZhaoLogEvent and turned into a response, while the four
 * auth codes clear CurrentData and post SystemEvent(1). The outcome then passes through
 * handleResponse, refreshing is reset, and cardBean receives the data or null.
 */
package com.zendemex.doctor.base.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun CardNoTopViewModel.loadDoctorOrderList(params: Map<String, Any?>?) {
    val response =
        withContext(Dispatchers.IO) {
            val response = try {
                Api
                    .getOrderApi()
                    .getDoctorOrderList(params = params.orEmpty())
            } catch (e: Throwable) {
                // Cancellation is rethrown so it is not logged or turned into an error response.
                if (e is CancellationException) throw e
                Log.e("HealthRequest", "request error", e)
                val apiException = ApiException.from(e)
                // 异常打点
                EventBus.getDefault().post(
                    ZhaoLogEvent(
                        "",
                        "",
                        1000,
                        apiException.message
                    )
                )
                // Returning here skips the auth-code check below, so a thrown exception never
                // clears the session.
                return@withContext apiException.toResponse()
            }

            if (
                response.result == 403 || response.result == 1001 || response.result == 1000
                || response.result == 1002
            ) {
                // token失效
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // Cancelling the withContext job makes withContext throw CancellationException
                // instead of returning the response, so nothing after the block runs.
                cancel()
            }

            return@withContext response
        }

    val result = handleResponse(response)
    refreshing.postValue(false)

    if (result.result == 1 && result.data != null) {
        this@loadDoctorOrderList.cardBean.postValue(result.data)
    } else {
        cardBean.postValue(null)
    }
}
