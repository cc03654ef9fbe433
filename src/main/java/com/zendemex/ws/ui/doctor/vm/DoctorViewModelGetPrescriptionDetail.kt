/*
 * Requests one prescription's detail by id for a DoctorViewModel. The coroutine launched in
 * viewModelScope calls prescriptionDetailApiCall on the IO dispatcher and hands the reply to
 * handleResponse. The helper shares the same error reporting and auth-failure cancellation as the
 * list loaders.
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

fun DoctorViewModel.getPrescriptionDetail(prescriptionId: String) {
    viewModelScope.launch {
        val responseBean = prescriptionDetailApiCall(
            apiMethod = "",
            prescriptionId = prescriptionId,
            logParams = null
        )

        // The value from handleResponse is dropped. This path sets no LiveData and no loading
        // flags, so any effect must come from handleResponse itself.
        handleResponse(responseBean)
    }
}

/**
 * Marked internal rather than private, so other code in the module can reuse this request outside
 * the launched coroutine.
 */
internal suspend fun prescriptionDetailApiCall(
    apiMethod: String,
    prescriptionId: String,
    logParams: Map<String, Any?>?,
) = withContext(Dispatchers.IO) {
    runCatching {
        Api.hospitalApi().getPrescriptionDetail(prescriptionId)
    }.onSuccess {
        // Session no longer valid: drop the current user and cancel this request
        if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
            LogUtil.e("HealthRequest","request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Callers of this suspend function get a CancellationException instead of a response
            // when the auth check matches. Code that calls it directly must let that exception
            // propagate.
            cancel()
        }
    }.getOrElse {
        // Request failures, such as a network error, end up here. They are logged and then
        // reported as a ZhaoLogEvent.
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
