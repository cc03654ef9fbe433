/*
 * Loads patient cases into a DoctorViewModel. getPatientCases launches in viewModelScope, runs
 * patientCasesApiCall on the IO dispatcher, passes the response through handleResponse, then
 * resets the loading and refreshing flags and posts the cases to patientCasesLiveData. The helper
 * turns a thrown request error into a response through ApiException. On an auth-failure result
 * code it clears CurrentData, posts a SystemEvent and cancels, so the steps after the call do not
 * run.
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

fun DoctorViewModel.getPatientCases(params: Map<String, Int?>) {
    viewModelScope.launch {
        val responseBean = patientCasesApiCall(
            apiMethod = "",
            requestParams = params,
            logParams = null
        )

        val data = handleResponse(responseBean)
        // Both flags are reset before the result is checked, so a success and a failed or empty
        // reply both end the loading and refreshing state.
        loading.postValue(false)
        refreshing.postValue(false)
        // Only result 1 with non-null data publishes cases. For example, result 1 with null data,
        // or result 0, posts null instead, so observers must read null as no cases.
        if (data.result == 1 && data.data != null) {
            patientCasesLiveData.postValue(data.data)
        } else {
            patientCasesLiveData.postValue(null)
        }
    }
}

private suspend fun patientCasesApiCall(
    apiMethod: String,
    requestParams: Map<String, Int?>,
    logParams: Map<String, Any?>?,
) = withContext(Dispatchers.IO) {
    runCatching {
        Api.hospitalApi().getCases(requestParams)
    }.onSuccess {
        // Session no longer valid: drop the current user and cancel this request
        if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
            LogUtil.e("HealthRequest","request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling the withContext scope makes withContext throw CancellationException when
            // it returns, so the launching coroutine stops before handleResponse and the flag
            // updates.
            cancel()
        }
    }.getOrElse {
        // A failed request never throws to the caller: the exception is logged, reported on the
        // EventBus and turned into a response object.
        Log.e("HealthRequest", "request error", it)
        val exception = ApiException.from(it)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                apiMethod,
                if (logParams.isNullOrEmpty()) "" else Gson().toJson(
                    logParams
                ), 1000,
                exception.message
            )
        )
        exception.toResponse()
    }
}
