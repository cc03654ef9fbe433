/*
 * Sends education-experience parameters to the hospital API on the IO dispatcher, turns request
 * failures into logged events, and reacts to auth-invalid result codes before checkResponse sees
 * the response. A result of 1 then posts true to resultLiveData; anything else posts false.
 */
package com.zendemex.doctor.ui.applyconsult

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

internal suspend fun ApplyViewModel.updateDoctorEdu(
    params: Map<String, Any?>
) {
    checkResponse(
        withContext(Dispatchers.IO) {
            // Path and parameters reported with a failed request
            val urlPath = ""
            val requestParams: Map<String, Any?>? = params
            try {
                Api.hospitalApi().addOrUpdateEducationExperience(param = params)
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine still stops instead of becoming an
                // error response.
                if (e is CancellationException) throw e
                Log.e("HealthRequest", "request error", e)
                // Any other failure is logged, converted by ApiException.from and posted as a
                // ZhaoLogEvent with code 1000, with parameters as JSON or an empty string when
                // null or empty.
                with(ApiException.from(e)) {
                    EventBus.getDefault().post(
                        ZhaoLogEvent(
                            urlPath,
                            if (requestParams.isNullOrEmpty()) "" else Gson().toJson(requestParams),
                            1000,
                            message
                        )
                    )
                    // The converted response becomes the withContext result, so checkResponse
                    // still receives a value.
                    return@withContext toResponse()
                }
            }.apply {
                // Any of these four codes clears the stored current data and posts SystemEvent(1).
                if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(
                        SystemEvent(1)
                    )

                    // Cancelling here makes withContext throw CancellationException, so the
                    // posting below is skipped.
                    cancel()
                }
            }
        }
    ).also {
        // Only result 1 is checked here; data may be null.
        if (it.result == 1) {
            resultLiveData.postValue(true)
        } else {
            resultLiveData.postValue(false)
        }
    }
}
