/*
 * Fetches complaint types on the IO dispatcher; urlPath and params are not sent and only label the
 * failure event. A thrown failure is logged and posted as a ZhaoLogEvent with code 1000, then
 * turned into a ResponseBean through ApiException. A response whose result is 403, 1000, 1001 or
 * 1002 clears CurrentData, posts SystemEvent(1) and cancels the withContext scope.
 */
package com.zendemex.ws.ui.doctor.vm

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

suspend fun reportDataRequest(
    urlPath: String,
    params: Map<String, Any>?
): ResponseBean<*> {
    return withContext(Dispatchers.IO) {
        val bean = try {
            Api.complainApi().getComplainTypes()
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so it reaches the caller instead of being turned into an
            // error response.
            if (throwable is CancellationException) throw throwable
            Log.e("HealthRequest", "request error", throwable)
            val apiException = ApiException.from(throwable)
            val params = if (params?.isNotEmpty() == true) Gson().toJson(params) else ""
            EventBus.getDefault()
                .post(ZhaoLogEvent(urlPath, params, 1000, apiException.message))
            return@withContext apiException.toResponse()
        }
        // Session is no longer valid: clear the current user and signal a logout
        if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // This cancels the scope created by withContext, so the caller should see a
            // CancellationException and not the returned bean.
            cancel()
        }
        bean
    }
}
