/*
 * Reads the doctor status from the user account API and returns the response unchanged unless the
 * call throws. A throw is logged, posted as a ZhaoLogEvent with code 1000 and returned as an error
 * response.
 */
package com.zendemex.ws.ui.doctor

import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.Api

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

import org.greenrobot.eventbus.EventBus

internal class DoctorStatusRequest {

    suspend fun request(scope: CoroutineScope): ResponseBean<*> {
        val result: ResponseBean<*>
        try {
            result = Api.getUserAccountApi()
                .getDoctorStatus()
        } catch (e: Throwable) {
            // Cancellation is passed through unchanged, so only real failures turn into error
            // responses.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
            return exception.toResponse<Any>()
        }
        //身份信息失效
        if (result.result == 403 ||
            result.result == 1001 ||
            result.result == 1000 ||
            result.result == 1002
        ) {
            // Result codes 403, 1000, 1001 and 1002 wipe the current data, post SystemEvent(1) and
            // cancel the scope the caller supplied.
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            scope.cancel()
        }
        return result
    }

}
