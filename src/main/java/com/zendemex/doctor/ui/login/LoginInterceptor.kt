package com.zendemex.doctor.ui.login

import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Every request launches in this shared main-thread scope, switching to IO only for the network
 * call and handling the result back on the main thread.
 */
class LoginInterceptor : CoroutineScope by MainScope() {

    // 登录
    private fun login(params: MutableMap<String, Any>) {
        launch {
            val result = dealDataBeforeUse(withContext(Dispatchers.IO) {
                try {
                    Api.getUserAccountApi().loginByMobile(params)
                } catch (throwable: Throwable) {
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
                    // A failed call is turned into a response instead of being rethrown, but
                    // returning here skips the auth-code check below, so only responses from the
                    // API reach it.
                    return@withContext apiException.toResponse()
                }.also { response ->
                    when (response.result) {
                        // These result codes are treated as an invalid session. Stored user data
                        // is cleared and SystemEvent(1) is posted.
                        403, 1000, 1001, 1002 -> {
                            LogUtil.e("HealthRequest", "request auth invalid")
                            CurrentData.getInstance().clear()
                            EventBus.getDefault().post(SystemEvent(1))
                            // This cancels the withContext scope, so the request ends with a
                            // CancellationException and the success check below never runs.
                            cancel()
                        }
                    }
                }
            })
            // Only result 1 with data counts as success. Anything else does nothing here.
            if (result.result == 1 && result.data != null) {
                loginSuccessOf(result.data)
            }
        }
    }

    private fun loginOnce(params: MutableMap<String, Any>) {
        launch {
            val result = dealDataBeforeUse(withContext(Dispatchers.IO) {
                try {
                    Api.getUserAccountApi().loginByMobileToken(params)
                } catch (throwable: Throwable) {
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
                    return@withContext apiException.toResponse()
                }.also { response ->
                    when (response.result) {
                        403, 1000, 1001, 1002 -> {
                            LogUtil.e("HealthRequest", "request auth invalid")
                            CurrentData.getInstance().clear()
                            EventBus.getDefault().post(SystemEvent(1))
                            cancel()
                        }
                    }
                }
            })
            if (result.result == 1 && result.data != null) {
                loginSuccessOf(result.data)
            } else {
                // Unlike login, any failure here closes the login page. The !! throws if no helper
                // is set.
                getAuthHelper()!!.quitLoginPage()
            }
        }
    }

    private fun sendSms(params: MutableMap<String, Any>) {
        launch {
            withContext(Dispatchers.IO) {
                try {
                    // The response is only checked for auth codes. Nothing else reads it.
                    Api.getUserAccountApi().sendSms(params)
                } catch (throwable: Throwable) {
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
                    return@withContext apiException.toResponse()
                }.also { response ->
                    when (response.result) {
                        403, 1000, 1001, 1002 -> {
                            LogUtil.e("HealthRequest", "request auth invalid")
                            CurrentData.getInstance().clear()
                            EventBus.getDefault().post(SystemEvent(1))
                            cancel()
                        }
                    }
                }
            }
        }
    }

}
