package com.zendemex.ws.ui.doctor.vm

import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Each request runs on Dispatchers.IO inside viewModelScope, so pending work is cancelled when
 * this view model is cleared.
 */
class DoctorViewModel : IViewModel() {

    /**
     * 获取聊天底部活动
     */
    fun getPatientBottomList(params: MutableMap<String, Any?>) {
        viewModelScope.launch {
            val response = handleResponse(withContext(Dispatchers.IO) {
                val result = try {
                    Api.hospitalApi().getMyPatients(params)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    // Any failure becomes a response instead of being rethrown, so the LiveData
                    // updates after withContext still run.
                    return@withContext exception.toResponse()
                }
                // These result codes mean the login is no longer valid
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    // The user is cleared before SystemEvent(1) is posted, so anything handling
                    // that event already sees no current user.
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancels the withContext scope, so withContext throws CancellationException
                    // and nothing after it in the launch block runs once the login is invalid.
                    cancel()
                }
                result
            })
            // Both flags are reset before the data check, so loading ends whether the request
            // succeeded or failed.
            loading.postValue(false)
            refreshLiveData.postValue(false)
            // Null is posted for any result other than 1 or for missing data, so observers always
            // get an update they can clear the view on.
            if (response.result == 1 && response.data != null) {
                patientBottomLiveData.postValue(response.data)
            } else {
                patientBottomLiveData.postValue(null)
            }
        }
    }


    /**
     * 获取病例信息
     */
    fun getPatientCaseInfo(
        caseId: String
    ) {
        viewModelScope.launch {
            val response = handleResponse(withContext(Dispatchers.IO) {
                val result = try {
                    Api.hospitalApi().getCaseById(caseId)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // These result codes mean the login is no longer valid
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                result
            })
            if (response.result == 1 && response.data != null) {
                patientCaseLiveData.postValue(response.data)
            } else {
                patientCaseLiveData.postValue(null)
            }
        }
    }


    fun getPatientCases(params: MutableMap<String, Any?>) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val result = try {
                    Api.hospitalApi().getCases(params)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // These result codes mean the login is no longer valid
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
        }
    }

}
