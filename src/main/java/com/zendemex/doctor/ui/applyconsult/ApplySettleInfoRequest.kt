/*
 * Fetches the check-in configuration and turns both thrown failures and auth-invalid results into
 * one ResponseBean the caller can inspect. A thrown error is logged, reported on the EventBus with
 * urlPath and the JSON of params, and converted into an error response. A result code in the
 * auth-invalid set instead clears CurrentData, posts SystemEvent(1) and cancels the receiver scope
 * before returning.
 */
package com.zendemex.doctor.ui.applyconsult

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

/**
 * 申请信息
 * */
suspend fun <T> CoroutineScope.applySettleInfoRequest(
    urlPath: String,
    params: Map<*, *>?
): ResponseBean<T> {
    // Any Throwable from the call but cancellation becomes an error response instead of propagating.
    val response = try {
        // The request takes no arguments, and the cast checks only ResponseBean at runtime because
        // T is erased.
        Api.service().getCheckInConfig() as ResponseBean<T>
    } catch (e: Throwable) {
        if (e is CancellationException) throw e

        Log.e("HealthRequest", "request error", e)
        val apiException = ApiException.from(e)
        var paramsString = ""
        if (params != null && params.isNotEmpty()) {
            paramsString = Gson().toJson(params)
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(ZhaoLogEvent(urlPath, paramsString, 1000, apiException.message))
        return apiException.toResponse()
    }
    // 登录状态失效
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")

        CurrentData.getInstance().clear()

        org.greenrobot.eventbus.EventBus.getDefault().post(SystemEvent(1))

        cancel()
    }
    return response
}
