/*
 * Fetches the message count on the IO dispatcher, passes the reply through handleResponse, then
 * posts the count and can load the system message list. Request exceptions are logged, posted as a
 * ZhaoLogEvent on EventBus and turned into a response object by ApiException. Only cancellation
 * escapes this path. An auth-invalid reply clears CurrentData, posts SystemEvent(1) and cancels
 * the request.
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

suspend fun MessageViewModel.queryMessageCountRequest(
    params: Map<String, Any>,
    needList: Boolean,
    doctorId: String?
            ) {

    val response =
        handleResponse(withContext(Dispatchers.IO) {
            val urlPath = ""
            val logParams: Map<String, Any>? = null
            val result = try {
                Api.messageApi().queryMessageCount(params)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that stopping the coroutine is not logged or turned
                // into an error response.
                if (e is CancellationException) throw e
                Log.e("HealthRequest", "request error", e)
                val exception = ApiException.from(e)
                val paramsJson = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
                EventBus.getDefault().post(ZhaoLogEvent(urlPath, paramsJson, 1000, exception.message))
                // The error comes back as a response object, so handleResponse gets failures in
                // the same shape as server replies.
                return@withContext exception.toResponse()
            }
            // The session is no longer valid: drop the login and stop this request
            if (result.result == 403 || result.result == 1001 || result.result == 1000
                || result.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // Cancelling the scope makes withContext end with a CancellationException, so
                // nothing after it in this function runs.
                cancel()
            }
            result
        })
    // The count is posted only when the reply code is 1 and data is non-null.
    if (response.result == 1) {
        response.data?.let {
            tempMsgCount.postValue(it)
            // messageCount is posted here only when no list load follows.
            if (!needList) {
                messageCount.postValue(it)
            }
        }
    }
    // The list load runs whatever the reply code was, but not after the auth cancel above, because
    // that throws first.
    if (needList) {
        getSystemMessageList(doctorId)
    }

}
