/*
 * Loads a patient's complaint list for a DoctorViewModel. The flow is the same as for patient
 * cases: a viewModelScope coroutine calls complaintListApiCall on the IO dispatcher, feeds the
 * reply to handleResponse, clears the loading and refreshing flags and publishes to
 * complaintListLiveData. Request params are typed Any? here and go to getInterrogations.
 */
package com.zendemex.ws.ui.doctor.vm

import androidx.lifecycle.viewModelScope
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import app.consult.prefs.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

fun DoctorViewModel.getPatientComplaintList(params: Map<String, Any?>) {
    viewModelScope.launch {
        val responseBean = complaintListApiCall(
            apiMethod = "",
            requestParams = params,
            logParams = null
        )

        val data = handleResponse(responseBean)
        loading.postValue(false)
        refreshing.postValue(false)
        // A non-null list is posted only when result is 1. Every other outcome posts null,
        // including an error response built by ApiException.
        if (data.result == 1 && data.data != null) {
            complaintListLiveData.postValue(data.data)
        } else {
            complaintListLiveData.postValue(null)
        }
    }
}

private suspend fun complaintListApiCall(
    apiMethod: String,
    requestParams: Map<String, Any?>,
    logParams: Map<String, Any?>?,
) = withContext(Dispatchers.IO) {
    runCatching {
        Api.hospitalApi().getInterrogations(requestParams)
    }.onSuccess {
        // Session no longer valid: drop the current user and cancel this request
        if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
            LogUtil.e("HealthRequest","request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // After the session is cleared, this cancel makes withContext end with
            // CancellationException, so nothing is posted to complaintListLiveData and the loading
            // flags are not reset here.
            cancel()
        }
    }.getOrElse {
        Log.e("HealthRequest", "request error", it)
        val exception = ApiException.from(it)
        // A null or empty logParams sends an empty string in place of the Gson JSON. Callers here
        // pass null, so the params field is always the empty string.
        EventBus.getDefault().post(
            ZhaoLogEvent(
                apiMethod,
                if (logParams.isNullOrEmpty()) "" else Gson().toJson(
                    logParams
                ), 1000,
                exception.message
            )
        )
        // The converted exception becomes the function's return value, so the caller always gets a
        // response object to check.
        exception.toResponse()
    }
}
