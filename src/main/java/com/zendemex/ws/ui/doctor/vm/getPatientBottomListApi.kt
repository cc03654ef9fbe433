/*
 * Runs the my-patients request on the IO dispatcher and returns the raw ResponseBean to the caller
 * instead of posting it. It has the same error and session handling as the other DoctorViewModel
 * requests, but its failure event carries urlPath and the params as JSON.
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 我的患者list
 */
suspend fun DoctorViewModel.apiCallPatientBottomList(
    urlPath: String,
    params: Map<String, Any>?
): ResponseBean<*> {
    return withContext(Dispatchers.IO) {
        val response = try {
            Api.hospitalApi().getMyPatients(params!!)
        } catch (e: Throwable) {
            // Cancellation passes through unchanged, so it is not logged or turned into an error
            // response.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            // Null or empty params give an empty args string. Otherwise the map is serialized with
            // Gson, so mapOf("page" to 1) becomes {"page":1}.
            val args = if (params == null || params.isEmpty()) "" else Gson().toJson(params)
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, args, 1000, exception.message))
            return@withContext exception.toResponse()
        }
        if (
            response.result == 403 ||
            response.result == 1001 ||
            response.result == 1000 ||
            response.result == 1002
        ) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling here makes this suspend call throw CancellationException to its caller
            // rather than return response.
            cancel()
        }

        response
    }
}
