/*
 * Fetches the personal resume examine status on the IO dispatcher and returns it as a
 * ResponseBean. urlPath and requestBody only describe the request in the error log event. A thrown
 * failure becomes an error response plus a ZhaoLogEvent. A returned response with an auth-failure
 * code clears current data, posts a logout event and cancels the call.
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

suspend fun ConsultWorkViewModel.checkApplyStatusRequest(urlPath: String, requestBody: Map<*, *>?): ResponseBean<*>{
    return withContext(Dispatchers.IO) {
        try {
            Api.userApi().getPersonalResumeExamineStatus()
        } catch (e: Throwable) {
            // Rethrown so that cancellation propagates instead of being turned into an error
            // response.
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
            // Exits withContext directly, so the auth check below runs only on responses the API
            // actually returned.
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
    }
}
