package com.zendemex.doctor.ui.login

import androidx.lifecycle.viewModelScope
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class LoginViewModel : IViewModel() {

    /**
     * Posts loading=false and then smsData, null on any failure, unless the session-expired branch
     * cancels the coroutine first.
     */
    fun sendSms(params: Map<String, Any>) = viewModelScope.launch {
        val response = handleResponse(withContext(Dispatchers.IO) {
            val bean = try {
                Api.getUserAccountApi().sendSms(params)
            } catch (e: Throwable) {
                Log.e("HealthRequest", "request error", e)
                val exception = ApiException.from(e)
                EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                // A thrown call is turned into a response instead of propagating, so loading and
                // smsData are still posted.
                return@withContext exception.toResponse()
            }
            // 登录失效：清除登录信息，通知并取消本次请求
            if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // Cancelling here makes withContext throw CancellationException on return, so
                // neither loading nor smsData is posted.
                cancel()
            }
            bean
        })
        loading.postValue(false)
        // Only result 1 with non-null data counts as success.
        if (response.result == 1 && response.data != null) {
            smsData.postValue(response.data)
        } else smsData.postValue(null)
    }
}
