/*
 * Loads the service calendar on the IO dispatcher and returns the response. urlPath and
 * requestBody are used only to describe the request in the error log event. On a thrown failure it
 * logs, posts a ZhaoLogEvent with code 1000 and returns the converted error response. A returned
 * response with result 403, 1000, 1001 or 1002 clears current data, posts SystemEvent(1) and
 * cancels the surrounding scope.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun  ConsultWorkViewModel.getCalenderListRequest(urlPath: String, requestBody: Map<*, *>?): ResponseBean<*>{
    return withContext(Dispatchers.IO) {
        try {
            Api.service().getServiceCalendar()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val apiException = ApiException.from(e)

            EventBus.getDefault().post(
                ZhaoLogEvent(
                    urlPath,
                    if (requestBody?.isEmpty() == false) Gson().toJson(requestBody) else "",
                    1000,
                    apiException.message
                )
            )
            return@withContext apiException.toResponse()
        }.apply {
            if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                // 退出
                EventBus.getDefault().post(SystemEvent(1))
                // Cancelling the withContext scope makes the call end with a CancellationException
                // instead of returning this response.
                cancel()
            }
        }
    }
}
