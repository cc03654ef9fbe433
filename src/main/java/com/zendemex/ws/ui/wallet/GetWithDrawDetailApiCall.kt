/*
 * Fetches withdrawal detail via getAccountDetail in the caller's scope and returns its bean, or a
 * bean built from the failure; the auth-failure codes trigger the same session teardown as the
 * other wallet calls.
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

/**获取提现详情
 * */
suspend fun CoroutineScope.getWithDrawDetailApiCall(
    urlPath: String,
    params: Map<String, Any?>?
): ResponseBean<*> {
    val bean = try {
        Api.service().getAccountDetail()
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val exception: ApiException = ApiException.from(throwable)
        // Only serialized for the log event; the request itself takes no arguments here.
        val json = if (params.isNullOrEmpty()) "" else Gson().toJson(params)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath, json,
                1000, exception.message
            )
        )
        return exception.toResponse<Any>()
    }
    // Reached only when the request returned a bean.
    if ((bean.result == 403 || bean.result == 1001
                || bean.result == 1000 || bean.result == 1002)
    ) { // 登录失效：清除登录数据、发送系统事件并取消协程
        LogUtil.e("HealthRequest", "request auth invalid")
        // Cleared before SystemEvent(1) is posted, so a subscriber running on the posting thread
        // already sees the cleared login data.
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        cancel()
    }
    return bean
}
