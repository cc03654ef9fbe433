package com.zendemex.doctor.ui.applyconsult

import androidx.lifecycle.MutableLiveData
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

class ApplyViewModel: IViewModel() {

    private val commitResult = MutableLiveData<Boolean>()

    fun commitResult() = commitResult

    private val deleteResult = MutableLiveData<Boolean>()

    fun deleteResult() = deleteResult

    fun commitMyResumeInfo(map : MutableMap<String, Any>) {
        viewModelScope.launch {
            val bean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().savePersonalResume2(map)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    // A thrown request error is turned into a response instead of escaping, so it
                    // still goes through the same result check and the launch does not fail.
                    return@withContext exception.toResponse()
                }
                // Session is no longer valid: clear the login data and stop this scope
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling the withContext scope makes withContext throw
                    // CancellationException when it returns, so handleResponse and the postValue
                    // below never run and observers get no true or false for this call.
                    cancel()
                }
                response
            }.handleResponse()
            // A commit counts as successful only if result is 1 and data is present; a delete
            // needs result 1 alone.
            if (bean.result == 1 && bean.data != null) {
                commitResult().postValue(true)
            } else {
                commitResult().postValue(false)
            }
        }
    }

    fun deleteDoctorEdu(id : String) {
        viewModelScope.launch {
            val bean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.hospitalApi().deleteEducationExperienceById(id)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // Session is no longer valid: clear the login data and stop this scope
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // As above, an invalid session leaves deleteResult unset rather than posting
                    // false.
                    cancel()
                }
                response
            }.handleResponse()
            if (bean.result == 1) {
                deleteResult().postValue(true)
            } else {
                deleteResult().postValue(false)
            }
        }
    }
}
