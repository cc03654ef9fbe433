/*
 * Loads the fee list on the IO dispatcher and posts it to inquirySettingNewList. A thrown error is
 * logged, reported as a ZhaoLogEvent and turned into an error response. Result codes 403, 1001,
 * 1000 or 1002 clear CurrentData, post SystemEvent(1) and cancel the request before anything is
 * posted.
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

fun DoctorViewModel.getInquirySettingNewList(params: Map<String, Any?>?) = viewModelScope.launch {
    val responseBean = withContext(Dispatchers.IO) {
        val response = try {
            Api.hospitalApi().getFeeList(params!!)
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation from being logged and reported as a failed
            // request.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
            // Returning a built response means checkResponse and the result check below also run
            // when the call fails.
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
            // This cancels the withContext block's own job, so withContext throws
            // CancellationException instead of returning response, and nothing is posted.
            cancel()
        }
        response
    }.checkResponse()
    if (responseBean.result == 1 && responseBean.data != null) {
        inquirySettingNewList.postValue(responseBean.data)
    } else {
        // Any other outcome, including result 1 with null data, posts null and replaces the
        // previous list.
        inquirySettingNewList.postValue(null)
    }
}
