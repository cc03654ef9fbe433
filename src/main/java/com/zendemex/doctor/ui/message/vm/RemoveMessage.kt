/*
 * Removes a message group through the message API on the IO dispatcher and posts a Boolean to
 * removeResponse. The Boolean is true only when the handled reply has result code 1. Request
 * errors are logged, posted as a ZhaoLogEvent on EventBus and converted by ApiException.
 * Auth-invalid codes clear CurrentData, post SystemEvent(1) and cancel the request.
 */
package com.zendemex.doctor.ui.message.vm

import app.consult.prefs.LogUtil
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

suspend fun MessageViewModel.removeMessageRequest(
    params: Map<String, Any>?
            ) {

    // The result goes to handleResponse and removeResponse; this function returns nothing to its caller.
    removeResponse.postValue(handleResponse(withContext(Dispatchers.IO) {
        val urlPath = ""
        val logParams: Map<String, Any>? = null
        val result = try {
            // A null params map throws inside the try, so it is caught and turned into an error
            // response like any network failure.
            Api.messageApi().removeGroup(params!!)
        } catch (e: Throwable) {
            // Rethrown so cancellation skips the logging and conversion below.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            val paramsJson = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, paramsJson, 1000, exception.message))
            // The converted response still goes through handleResponse and the code check, so
            // removeResponse gets a value for request errors too.
            return@withContext exception.toResponse()
        }
        // The session is no longer valid: drop the login and stop this request
        if (result.result == 403 || result.result == 1001 || result.result == 1000
            || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling here makes withContext throw, so removeResponse is not posted at all for
            // an auth-invalid reply.
            cancel()
        }
        result
    }).result == 1)

}
