/*
 * Binds a new mobile number by calling the user-account API on the IO dispatcher and passing the
 * reply through handleResponse. Request failures become an error response, and result codes 403,
 * 1000, 1001 and 1002 clear the stored session. On success the member is saved and bindSuccess is
 * posted; otherwise only loading is cleared.
 */
package com.zendemex.doctor.ui.login

import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.MemberBean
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

internal suspend fun LoginViewModel.runBindNewMobile(params: Map<*, *>) {
    val result = handleResponse(withContext(Dispatchers.IO) {
        val bean = try {
            Api.getUserAccountApi().bindMobile(params as Map<String, *>)
        } catch (e: Throwable) {
            // Cancellation is rethrown so it is not turned into an error response.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exp = ApiException.from(e)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exp.message))
            // The converted exception gives handleResponse the same response shape as a server
            // reply.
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
    // Success needs both code 1 and a non-null member.
    if (result.result == 1 && result.data != null) {
        CurrentData.getInstance().saveMember(result.data as MemberBean)
        bindSuccess.postValue(true)
    } else {
        loading.postValue(false)
    }
}
