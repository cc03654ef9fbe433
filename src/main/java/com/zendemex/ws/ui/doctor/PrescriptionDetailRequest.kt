/*
 * Calls the hospital API for a prescription's detail, using the prescriptionId held by the owning
 * loader, and turns each outcome into a ResponseBean. A thrown failure other than cancellation is
 * logged, posted to EventBus as a ZhaoLogEvent, and converted into an error response by
 * ApiException. A reply with one of the four auth codes clears the stored session, posts
 * SystemEvent(1) and cancels the calling scope before the bean is returned.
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
import com.zendemex.ws.bean.PrescriptionDetailBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

class PrescriptionDetailRequest(private val loader: PrescriptionDetailLoader) {

    suspend fun CoroutineScope.invoke(): ResponseBean<PrescriptionDetailBean> {
        val responseBean: ResponseBean<PrescriptionDetailBean> = try {
            Api.hospitalApi().getPrescriptionDetail(loader.prescriptionId)
        } catch (exception: Throwable) {
            // Rethrowing keeps cancellation from being turned into an error response.
            if (exception is CancellationException) throw exception
            Log.e("HealthRequest", "request error", exception)
            val error = ApiException.from(exception)
            EventBus.getDefault().post(
                ZhaoLogEvent("", "", 1000, error.message)
            )
            // This early return means error responses never reach the auth-code check below.
            return error.toResponse()
        }

        // Auth failures clear the session and cancel the request scope
        if (responseBean.result == 403
            || responseBean.result == 1001
            || responseBean.result == 1000
            || responseBean.result == 1002
        ) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(
                SystemEvent(
                    1
                )
            )
            // Cancels the receiver scope, which in PrescriptionDetailLoader is the withContext
            // block's scope.
            cancel()
        }

        return responseBean
    }
}
