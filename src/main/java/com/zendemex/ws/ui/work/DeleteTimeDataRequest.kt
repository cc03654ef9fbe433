/*
 * Deletes service time entries on the IO dispatcher and reports the outcome through isSuccess
 * instead of returning it. A thrown failure becomes an error response and a ZhaoLogEvent with an
 * empty path and body. An auth-failure code from the API clears current data, posts a logout event
 * and cancels the call. Both kinds of response then pass through handleResponse, where only result
 * 1 counts as success.
 */
package com.zendemex.ws.ui.work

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

suspend fun ConsultWorkViewModel.deleteTimeDataRequest(requestBody: Map<String, Any?>){
    withContext(Dispatchers.IO) {
        try {
            Api.service().deleteServiceTime(requestBody)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val apiException = ApiException.from(e)

            EventBus.getDefault().post(
                ZhaoLogEvent(
                    "",
                    "",
                    1000,
                    apiException.message
                )
            )
            // This value still reaches the outer apply, so a failed request also updates
            // isSuccess.
            return@withContext apiException.toResponse()
        }.apply {
            if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                // 退出
                EventBus.getDefault().post(SystemEvent(1))
                cancel()
            }
        }
    }.apply {
        if (handleResponse(this).result == 1) {
            isSuccess.postValue(true)
        } else {
            isSuccess.postValue(false)
        }
    }
}
