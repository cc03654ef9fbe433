/*
 * Saves a complaint by sending requestParams on the IO dispatcher; urlPath and params only label
 * the ZhaoLogEvent posted when the call throws. It handles failures the same way as
 * reportDataRequest: a thrown error becomes ApiException.toResponse(), while results 403, 1000,
 * 1001 and 1002 clear CurrentData, post SystemEvent(1) and cancel the scope.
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

suspend fun reportRequest(
    urlPath: String,
    params: Map<String, Any>?,
    requestParams: HashMap<String, Any>
): ResponseBean<*> {
    return withContext(Dispatchers.IO) {
        val bean = try {
            // requestParams is the only argument that reaches the API call.
            Api.complainApi().saveComplain(requestParams)
        } catch (throwable: Throwable) {
            if (throwable is CancellationException) throw throwable
            Log.e("HealthRequest", "request error", throwable)
            val apiException = ApiException.from(throwable)
            // A null or empty map is logged as "" rather than as the JSON "{}".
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
            // Because the withContext scope is cancelled here, the bean below is not delivered to
            // the caller as a normal result.
            cancel()
        }
        bean
    }
}
