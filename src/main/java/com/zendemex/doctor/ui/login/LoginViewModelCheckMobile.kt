/*
 * Validates a mobile number through the user-account API on the IO dispatcher, with the same error
 * and session handling as the bind flow. Failures become an error response, and codes 403, 1000,
 * 1001 and 1002 clear the session. Loading is then cleared, and checkMobileSuccess reports whether
 * the result code was 1.
 */
package com.zendemex.doctor.ui.login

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

internal suspend fun LoginViewModel.runCheckMobile(params: Map<*, *>) {
    val result = handleResponse(withContext(Dispatchers.IO) {
        val bean = try {
            Api.getUserAccountApi().validateMobile(params as Map<String, *>)
        } catch (e: Throwable) {
            // Cancellation is rethrown so it is not turned into an error response.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exp = ApiException.from(e)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exp.message))
            return@withContext exp.toResponse()
        }
        // Session is no longer valid: drop the login state and tell the app
        if (bean.result == 403 || bean.result == 1001 ||
            bean.result == 1000 ||
            bean.result == 1002
        ) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            cancel()
        }
        bean
    })
    loading.postValue(false)
    // Any other code posts false, so observers always receive an outcome.
    if (result.result == 1) {
        checkMobileSuccess.postValue(true)
    }else{
        checkMobileSuccess.postValue(false)
    }
}
