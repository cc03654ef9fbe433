/*
 * Saves patient case data through the hospital API's updateCase call and returns either the server
 * response or an error response built from the thrown exception. As a member extension on
 * CoroutineScope it can only be called with a scope as receiver, and it uses that scope to cancel
 * work when the server reports an invalid login.
 */
package com.zendemex.ws.ui.doctor

import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.Api
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

class PatientCaseInfoApiCall(private val params: Map<String, Any?>) {

    operator suspend fun CoroutineScope.invoke(): Any? {
        val bean = try {
            //保存患者病例信息
            Api.hospitalApi().updateCase(params)
        } catch (e: Throwable) {
            Log.e("HealthRequest", "request error", e)
            // A failure is logged, posted as a ZhaoLogEvent carrying the exception message and
            // turned into a response, so the caller gets a value instead of an exception.
            val exception = ApiException.from(e)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
            return exception.toResponse<Any>()
        }
        // 登录状态失效：清除登录信息并通知
        if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancels the receiver scope; this call still goes on to return the bean.
            cancel()
        }
        return bean
    }
}
