/*
 * Runs the clean-user-groups message request and returns a ResponseBean instead of throwing,
 * except on coroutine cancellation. A thrown error is logged, posted on the EventBus as a log
 * event with the path and parameters, and converted into a response through ApiException. A result
 * code that marks the login invalid clears the session data, posts a system event and cancels the
 * receiver scope.
 */
package com.zendemex.doctor.ui.message.vm

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException

import app.consult.prefs.LogUtil

import kotlinx.coroutines.CancellationException
import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

suspend fun CoroutineScope.cleanUserGroupsApiCall(
    urlPath: String,
    params: HashMap<String, String>
): ResponseBean<*> {
    val responseBean: ResponseBean<*> = try {
        Api.messageApi().cleanUserGroupsMessage(params)
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val apiException: ApiException = ApiException.from(throwable)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath,
                if (params.isEmpty()) "" else Gson().toJson(params),
                1000,
                apiException.message
            )
        )
        // Returns from the function, so the result-code check below applies only to responses from
        // the server.
        return apiException.toResponse<Any>()
    }
    // 登录状态失效：清除登录信息、通知系统并取消当前作用域
    if (responseBean.result == 403 ||
        responseBean.result == 1001 ||
        responseBean.result == 1000 ||
        responseBean.result == 1002
    ) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Only marks the receiver scope's job cancelled; the response is still returned, and the
        // caller sees the cancellation when it next suspends or resumes.
        cancel()
    }
    return responseBean
}
