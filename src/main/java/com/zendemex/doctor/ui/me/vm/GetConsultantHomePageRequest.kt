/*
 * Fetches the consultant home page and returns the raw response. Any failure other than
 * cancellation becomes an error response after a log event is posted with the path and the params
 * as JSON.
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

suspend fun CoroutineScope.getConsultantHomePageRequest(urlPath: String?, params: MutableMap<*, *>
?): ResponseBean<*> {
    val response = try {
        Api.hospitalApi().getConsultantHomePage()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        return ApiException.from(e).also {
            // urlPath and params are not sent with the request; they only fill this log event, and
            // a null or empty map gives no JSON.
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, if (params.isNullOrEmpty())"" else Gson().toJson(params) , 1000, it.message))
        }.toResponse<Any>()
    }
    // Auth no longer valid: clear local data and stop this scope
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        // 系统事件
        EventBus.getDefault().post(SystemEvent(1))
        // Cancelling needs a Job in the scope, or it throws; it does not stop this function, which
        // still returns the response.
        this.cancel()
    }
    return response
}
