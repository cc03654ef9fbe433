/*
 * Fetches the outpatient calendar for one doctorId on the IO dispatcher and posts it to
 * insertTimeCalendars. A thrown error is logged, reported as a ZhaoLogEvent with empty path and
 * args, and turned into a response by ApiException.toResponse. Result codes 403, 1001, 1000 or
 * 1002 clear the stored CurrentData, post SystemEvent(1) and cancel the call.
 */
package com.zendemex.ws.ui.doctor.vm

import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 获取门诊日历列表
 */
fun DoctorViewModel.getInsertTimeCalendars(doctorId: String) = viewModelScope.launch {
    val responseBean = withContext(Dispatchers.IO) {
        val response = try {
            Api.hospitalApi().getInsertTimeCalendars(doctorId)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that it is not reported as a request error.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
            return@withContext exception.toResponse()
        }
        // Session is no longer valid: drop the login and stop this request scope
        if (
            response.result == 403 ||
            response.result == 1001 ||
            response.result == 1000 ||
            response.result == 1002
        ) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling the withContext job makes withContext throw CancellationException, so
            // checkResponse and the post below are skipped.
            cancel()
        }
        response
    }.checkResponse()
    // Unlike getInquirySettingNewList, a failed or empty result posts nothing, so
    // insertTimeCalendars keeps its last value.
    if (responseBean.result == 1 && responseBean.data != null) {
        insertTimeCalendars.postValue(responseBean.data)
    }
}
