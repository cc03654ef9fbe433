/*
 * Fetches the withdrawal settings via getWithdrawalSetting in the caller's scope; failures become
 * a logged, event-reported bean, and result 403, 1000, 1001 or 1002 clears the session and cancels
 * the scope.
 */
package com.zendemex.ws.ui.wallet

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

/**获取提现提示
 * */
suspend fun CoroutineScope.getNoticeTipsApiCall(
    urlPath: String,
    params: Map<String, Any?>?
): ResponseBean<*> {
    // Every throwable but cancellation is caught and mapped through ApiException, so a failed
    // request still yields a bean.
    val bean = try {
        Api.service().getWithdrawalSetting()
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val exception: ApiException = ApiException.from(throwable)
        val json = if (params.isNullOrEmpty()) "" else Gson().toJson(params)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath, json,
                1000, exception.message
            )
        )
        // toResponse builds a bean from the exception, so callers check one return type for both
        // outcomes.
        return exception.toResponse<Any>()
    }
    if ((bean.result == 403 || bean.result == 1001
                || bean.result == 1000 || bean.result == 1002)
    ) { // 登录失效：清除登录数据、发送系统事件并取消协程
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // cancel() marks the scope's Job cancelled without throwing, so the bean is still returned
        // and the caller hits cancellation at its next suspension point; a scope without a Job
        // makes it throw IllegalStateException.
        cancel()
    }
    return bean
}
