/*
 * Sends patient case updates to the hospital API's updateCase call on the IO dispatcher and posts
 * whether the save succeeded to saveCaseResult. Failures other than cancellation are logged,
 * reported as a log event and converted to a response. The auth-invalid result codes clear the
 * current user, post a system event and cancel the scope.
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

suspend fun DoctorViewModel.savePatientCaseInfo(
    params: Map<String, Any?>
) = checkResponse(withContext(Dispatchers.IO) {
    apiCallForSavePatientCaseInfo("", null, params)
}).run {
    // Only result 1 counts as success; the response data is not checked, and no loading flag is
    // reset here.
    if (result==1){
        saveCaseResult.postValue(true)
    } else {
        saveCaseResult.postValue(false)
    }
}

private suspend fun CoroutineScope.apiCallForSavePatientCaseInfo(
    urlPath: String,
    logParams: Map<String, Any?>?,
    params:Map<String,Any?>
) = run {
    val response = try {
        Api.hospitalApi().updateCase(params)
    } catch (e: Throwable) {
        // Rethrowing lets coroutine cancellation propagate instead of becoming an error response.
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        val params: String = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
        EventBus.getDefault().post(ZhaoLogEvent(urlPath, params, 1000, apiException.message))
        return@run apiException.toResponse()
    }
    response.apply {
        // 登录失效：清除当前用户、通知系统事件并取消当前协程
        if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // This cancels the withContext scope, so savePatientCaseInfo ends with a
            // CancellationException and posts nothing.
            cancel()
        }
    }
}
