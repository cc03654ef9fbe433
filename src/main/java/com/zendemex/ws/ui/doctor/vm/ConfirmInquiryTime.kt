/*
 * Confirms an inquiry time with the hospital API on the IO dispatcher and reports the outcome
 * through confirmInquiryTimeResult. A thrown request error is logged, posted as a ZhaoLogEvent and
 * turned into a response by ApiException. An auth-failure result clears CurrentData, posts
 * SystemEvent(1) and cancels the request. Otherwise the response passes through handleResponse,
 * both loading flags are set to false, and then the result is posted.
 */
package com.zendemex.ws.ui.doctor.vm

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
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

internal suspend fun DoctorViewModel.confirmInquiryTime(params:MutableMap<*,*>){
    val response = withContext(Dispatchers.IO) {
        val baseResponseBean = try {
            Api.hospitalApi().confirmDoctorGoOrder(params as Map<String, *>)
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine is not logged or turned into
            // an error response.
            if (throwable is CancellationException) throw throwable
            Log.e("HealthRequest", "request error", throwable)
            return@withContext ApiException.from(throwable).apply {
                EventBus.getDefault().post(ZhaoLogEvent("","",1000,message))
            }.toResponse()
        }
        // Session is no longer valid: drop the stored user and notify the app
        if (baseResponseBean.result == 403 || baseResponseBean.result == 1001 || baseResponseBean.result == 1000 || baseResponseBean.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling the withContext job makes it end with a CancellationException, so the
            // code after withContext does not run and no result is posted.
            cancel()
        }
        baseResponseBean
    }
    val baseResponseBean = handleResponse(response)
    confirmLoading.postValue(false)
    loading.postValue(false)
    // Only result 1 posts true; any other code, including a response built from a caught error,
    // posts false.
    if (baseResponseBean.result == 1){
        confirmInquiryTimeResult.postValue(true)
    } else confirmInquiryTimeResult.postValue(false)
}
