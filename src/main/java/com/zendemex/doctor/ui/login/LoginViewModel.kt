package com.zendemex.doctor.ui.login

import androidx.lifecycle.viewModelScope
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.vm.IViewModel
import app.consult.prefs.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Runs login-page requests off the main thread and publishes their outcome through shared user
 * data and observable fields.
 */
class LoginViewModel : IViewModel() {

    fun loginByThird(params: Map<String, Any>?) {
        viewModelScope.launch {
            val urlPath = ""
            val logParams: Map<String, Any>? = null
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    Api.getUserAccountApi().loginByOpenId(params!!)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    val json = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
                    EventBus.getDefault().post(ZhaoLogEvent(urlPath, json, 1000, exception.message))
                    // A thrown error is turned into a response, so the checks below run the same
                    // way for network failures as for server replies.
                    return@withContext exception.toResponse()
                }
                // Session no longer valid: drop the current user and notify the app
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling here makes withContext throw, so nothing after it in the launched
                    // block runs.
                    cancel()
                }
                result
            }
            val checked = checkResponse(response)
            // Only result code 1 with a non-null body counts as a successful login; anything else
            // leaves the stored member unchanged.
            if (checked.result == 1 && checked.data != null) {
                CurrentData.user().updateMember(checked.data)
            }
        }
    }

    fun sendBindSms(params: Map<String, Any>?) {
        viewModelScope.launch {
            val urlPath = ""
            val logParams: Map<String, Any>? = null
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    Api.getUserAccountApi().sendSms(params!!)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    val json = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
                    EventBus.getDefault().post(ZhaoLogEvent(urlPath, json, 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // Session no longer valid: drop the current user and notify the app
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                result
            }
            val checked = checkResponse(response)
            // Loading is cleared before the result is posted, so observers see loading end whether
            // or not the request succeeded.
            loadingStep.postValue(false)
            if (checked.result == 1 && checked.data != null) {
                smsData.postValue(checked.data)
            } else {
                // Null is posted on failure so observers can tell a failed send from a successful
                // one.
                smsData.postValue(null)
            }
        }
    }
}
