package com.zendemex.ws.ui.work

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

/**
 * Any Throwable from the request other than cancellation is logged, reported with code 1000
 * and returned as an error response; cancellation is rethrown to the caller.
 */
suspend fun CoroutineScope.workOneDayApiCall(
        urlPath: String,
        logParams: Map<String, Any>?,
        params: Map<String, Any>?,
    ): ResponseBean<*> {
        val data: ResponseBean<*>

        try {
            data =  Api.hospitalApi().getDoctorOrderInfoList(params!!)!!
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("HealthRequest", "request error", e)
            val apiException = ApiException.from(e)
            // Null or empty logParams are reported as an empty string rather than JSON.
            val json = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, json, 1000, apiException.message))
            return apiException.toResponse<Any>()
        }

        // Session no longer valid: clear the current user, notify and stop this scope
        if (data.result == 403 || data.result == 1001 || data.result == 1000 || data.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancels the whole receiver scope, not just this call; data is still returned
            // afterwards.
            cancel()
        }
        return data
}
