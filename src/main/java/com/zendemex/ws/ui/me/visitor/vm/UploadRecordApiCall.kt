/*
 * Calls the record service's updateRecord with params and returns its response. Errors other than
 * cancellation are logged, posted as a ZhaoLogEvent under urlPath with code 1000 and returned as a
 * response. A result of 403, 1000, 1001 or 1002 clears the current account data, posts
 * SystemEvent(1) and cancels the receiver scope.
 */
package com.zendemex.ws.ui.me.visitor.vm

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

suspend fun CoroutineScope.uploadRecordApiCall(
    urlPath: String,
    params: HashMap<String, Any>
): ResponseBean<*> {
    val result = try {
        Api.recordService().updateRecord(params)
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val exception = ApiException.from(throwable)
        EventBus.getDefault().post(
            ZhaoLogEvent(
                urlPath,
                if (params.isEmpty()) "" else Gson().toJson(params),
                1000,
                exception.message
            )
        )
        return exception.toResponse<Any>()
    }

    // Only service responses reach this check, since the catch branch has already returned.
    if (result.result == 403
        || result.result == 1000
        || result.result == 1001
        || result.result == 1002
    ) {
        LogUtil.e("HealthRequest", "request auth invalid")
        // 账户信息失效
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        cancel()
    }
    // The response is still returned after cancel(), so callers receive the auth-failure result.
    return result

}
