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
 * Any Throwable other than cancellation from setDoctorReceive is logged, reported with code 1000
 * and converted to an error response instead of being thrown.
 */
suspend fun CoroutineScope.setDoctorReceiveApiCall(
        urlPath: String,
        logParams: Map<String, Any>?,
        params: Map<String, Any>?,
    ): ResponseBean<*> {
        val data: ResponseBean<*>

        try {
            data =  Api.hospitalApi().setDoctorReceive(params!!)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.e("HealthRequest", "request error", e)
            val apiException = ApiException.from(e)
            // Null or empty logParams produce an empty string, not JSON.
            val json = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, json, 1000, apiException.message))
            return apiException.toResponse<Any>()
        }

        // Session no longer valid: clear the current user, notify and stop this scope
        if (data.result == 403 || data.result == 1001 || data.result == 1000 || data.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancels the receiver scope's job; the response is still returned after this.
            cancel()
        }
        return data
    }
