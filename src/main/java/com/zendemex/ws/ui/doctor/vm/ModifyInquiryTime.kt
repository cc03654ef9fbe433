/*
 * Sends an appointment-time change on the IO dispatcher and reports the outcome through the view
 * model's loading, submitting and success flags. A listed auth result code clears the stored
 * session, posts SystemEvent(1) and cancels the request. Any other failure is logged, posted as a
 * ZhaoLogEvent and turned into a response, so handleResponse still gets a value.
 */
package com.zendemex.ws.ui.doctor.vm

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

suspend fun DoctorViewModel.modifyInquiryTime(params: Map<String, Any?>) {
    // The request is logged with an empty path and no parameters
    val urlPath = ""
    val logParams: Map<String, Any?>? = null
    val response = withContext(Dispatchers.IO) {
        try {
            val api = Api.hospitalApi()
            val bean = api.updateAppointmentTime(params)
            if (bean.result == 403
                || bean.result == 1001
                || bean.result == 1000
                || bean.result == 1002
            ) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // Cancelling the withContext scope ends the call in cancellation, so
                // handleResponse and the flag updates below are skipped for an expired session.
                this.cancel()
            }
            bean
        } catch (e: Throwable) {
            // Rethrown so cancellation is neither logged nor turned into an error response.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val apiException = ApiException.from(e)
            EventBus.getDefault().post(
                ZhaoLogEvent(
                    urlPath,
                    if (logParams == null || logParams.isEmpty()) "" else Gson().toJson(logParams),
                    1000,
                    apiException.message
                )
            )
            return@withContext apiException.toResponse()
        }
    }
    val bean = handleResponse(response)
    loading().postValue(false)
    submitting().postValue(false)
    // Only result 1 counts as success; a response built from an exception posts false.
    if (bean.result == 1) {
        resultSuccess().postValue(true)
    } else {
        resultSuccess().postValue(false)
    }
}
