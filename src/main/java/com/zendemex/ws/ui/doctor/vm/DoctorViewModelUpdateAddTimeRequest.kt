/*
 * Sends a schedule update through the hospital API and returns its ResponseBean. Failures other
 * than cancellation are logged, posted as a ZhaoLogEvent and turned into a response by
 * ApiException. The result codes 1001, 403, 1000 and 1002 clear CurrentData, post SystemEvent(1)
 * and cancel the receiver scope.
 */
package com.zendemex.ws.ui.doctor.vm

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

suspend fun CoroutineScope.requestUpdateAddTime(urlPath: String, logParams: Map<String, Any>?, params: Map<String, Any>): ResponseBean<*> {
    val responseBean: ResponseBean<*> = try {
        Api.hospitalApi().updateSchedule(params)
    } catch (throwable: Throwable) {
        // Rethrown so that coroutine cancellation is not turned into an error response.
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val apiException = ApiException.from(throwable)
        // Only a non-empty logParams map is serialized with Gson.
        val paramsJson = if (logParams.isNullOrEmpty()) {
            ""
        } else {
            Gson().toJson(logParams)
        }
        EventBus.getDefault().post(ZhaoLogEvent(urlPath, paramsJson, 1000, apiException.message))
        return apiException.toResponse<Any>()
    }
    if (responseBean.result == 1001 || responseBean.result == 403
        || responseBean.result == 1000 || responseBean.result == 1002
    ) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancels the receiver scope, which is the withContext block in both ViewModel callers, so
        // that block ends cancelled even though the bean is returned here.
        cancel()
    }
    return responseBean
}
