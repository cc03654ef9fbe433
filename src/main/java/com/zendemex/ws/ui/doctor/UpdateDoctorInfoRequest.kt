/*
 * Sends doctor information to the hospital API's updateDoctor call and returns its ResponseBean.
 * Thrown errors other than cancellation are logged, posted as a ZhaoLogEvent and returned as a
 * response built by ApiException. A result of 403, 1000, 1001 or 1002 clears CurrentData, posts
 * SystemEvent(1) and cancels the passed scope.
 */
package com.zendemex.ws.ui.doctor

import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

/**
 * 更新医生信息
 */
class UpdateDoctorInfoRequest(
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ): ResponseBean<*> {
        val responseBean: ResponseBean<*> = try {
            Api.hospitalApi().updateDoctor(params)
        } catch (throwable: Throwable) {
            // Cancellation has to keep propagating, so it is rethrown rather than turned into an
            // error response.
            if (throwable is CancellationException) throw throwable
            Log.e("HealthRequest", "request error", throwable)
            val httpRequestException = ApiException.from(throwable)
            EventBus.getDefault().post(
                ZhaoLogEvent("","",1000, httpRequestException.message))
            return httpRequestException.toResponse<Any>()
        }
        when (responseBean.result) {
            403, 1001, 1000, 1002 -> {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // The response is still returned after the caller's scope is cancelled.
                scope.cancel()
            }
        }
        return responseBean
    }
}
