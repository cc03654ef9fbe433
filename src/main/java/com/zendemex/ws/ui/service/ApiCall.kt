/*
 * Runs a suspend request on the IO dispatcher, turning any thrown error into a logged error
 * response and treating result codes 403, 1000, 1001 and 1002 as a lost login.
 */
package com.zendemex.ws.ui.service

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.ApiException
import app.consult.prefs.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun <T> apiCall(
    urlPath: String,
    params: Map<*, *>?=null,
    request: suspend () -> ResponseBean<T>
): ResponseBean<T> {

    return withContext(Dispatchers.IO) {
        val response = kotlin.runCatching {
            request()
        }.getOrElse {
            Log.e("HealthRequest", "request error", it)
            val exception = ApiException.from(it)
            val message = exception.message
            val params = if (params.isNullOrEmpty()) "" else Gson().toJson(params)
            // Each failure is posted with code 1000 and the error message, plus params as JSON, or
            // an empty string when params is null or empty.
            EventBus.getDefault().post(ZhaoLogEvent(urlPath,params , 1000, message))
            return@withContext exception.toResponse()
        }
        // Invalid login: clear the session and cancel this request's scope
        if (response.result == 403 || response.result == 1001|| response.result == 1000 || response.result == 1002){
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // cancel() does not throw at once, so the clear and event above still run before the
            // block returns.
            cancel()
        }
        response
    }
}
