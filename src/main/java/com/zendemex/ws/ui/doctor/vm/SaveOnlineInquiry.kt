/*
 * Sends online inquiry data to the hospital API's addPrescription call on the IO dispatcher and
 * posts the outcome to inquiryResult. The private helper logs any failure other than cancellation,
 * posts a log event and turns the failure into a response. On the auth-invalid result codes it
 * clears the current user, posts a system event and cancels the scope.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 保存在线问诊，成功时发布返回的数据，否则发布 null
 */
suspend fun DoctorViewModel.saveOnlineInquiry(
    params:Map<String,Any?>
) = checkResponse(withContext(Dispatchers.IO) {
    apiCallForSaveOnlineInquiry("", null, params)
}).run {
    loading.postValue(false)
    // Success needs both result 1 and non-null data; any other response posts null.
    if (result==1 && data!=null){
        inquiryResult.postValue(data)
    } else {
        inquiryResult.postValue(null)
    }
}

private suspend fun CoroutineScope.apiCallForSaveOnlineInquiry(
    urlPath: String,
    logParams: Map<String, Any?>?,
    params:Map<String,Any?>
) = run {
    val response = try {
        Api.hospitalApi().addPrescription(params)
    } catch (e: Throwable) {
        // Cancellation is rethrown so it is not logged or turned into an error response.
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        val params: String = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
        EventBus.getDefault().post(ZhaoLogEvent(urlPath, params, 1000, apiException.message))
        // This early return from run skips the auth check below for responses built from
        // exceptions.
        return@run apiException.toResponse()
    }
    response.apply {
        // 登录失效：清除当前用户、通知系统事件并取消当前协程
        if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // The scope cancelled here belongs to withContext, so the caller gets a
            // CancellationException and neither loading nor inquiryResult is posted.
            cancel()
        }
    }
}
