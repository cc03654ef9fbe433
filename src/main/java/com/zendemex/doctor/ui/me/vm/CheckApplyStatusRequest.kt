/*
 * Calls the resume examine status endpoint and returns its response, turning a thrown failure into
 * an error response and reporting it as a log event. When the result is one of four auth-invalid
 * codes, it clears the current data, posts a system event and cancels the calling scope, then
 * still returns the response.
 */
package com.zendemex.doctor.ui.me.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

suspend fun CoroutineScope.checkApplyStatusRequest(urlPath: String?, params: MutableMap<*, *>
?) : ResponseBean<*> {
    val response = try {
        Api.userApi().getPersonalResumeExamineStatus()
    } catch (e: Throwable) {
        // Cancellation is rethrown so that it stops the coroutine instead of becoming an error
        // response.
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        return ApiException.from(e).also {
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, if (params.isNullOrEmpty())"" else Gson().toJson(params) , 1000, it.message))
        }.toResponse<Any>()
    }
    // Auth no longer valid: clear local data and stop this scope
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        // 系统事件
        EventBus.getDefault().post(SystemEvent(1))
        this.cancel()
    }
    return response
}
