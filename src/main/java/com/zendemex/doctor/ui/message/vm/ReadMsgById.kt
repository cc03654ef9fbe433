/*
 * Marks a message as read by id on the IO dispatcher and hands the reply to handleResponse.
 * Failures are logged, posted as a ZhaoLogEvent on EventBus and converted to a response by
 * ApiException. Auth-invalid codes clear CurrentData, post SystemEvent(1) and cancel the request.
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

suspend fun MessageViewModel.readMsgByIdRequest(
    params: Map<String, Any>?
            ) {

    // The value returned by handleResponse is not used here.
    handleResponse(withContext(Dispatchers.IO) {
        val urlPath = ""
        val logParams: Map<String, Any>? = null
        val result = try {
            // A null params map throws inside the try, so it is caught and reported like a network
            // failure.
            Api.messageApi().readMsgById(params!!)
        } catch (e: Throwable) {
            // Rethrown so cancellation is not logged or converted into an error response.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            val paramsJson = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, paramsJson, 1000, exception.message))
            return@withContext exception.toResponse()
        }
        // The session is no longer valid: drop the login and stop this request
        if (result.result == 403 || result.result == 1001 || result.result == 1000
            || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // After this cancel, withContext throws a CancellationException, so handleResponse is
            // not reached for this reply.
            cancel()
        }
        result
    })

}
