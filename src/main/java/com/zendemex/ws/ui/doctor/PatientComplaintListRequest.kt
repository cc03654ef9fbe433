/*
 * Calls the hospital API's interrogation list with the owning loader's params and always hands
 * back a ResponseBean instead of throwing, except on cancellation. A thrown failure is logged,
 * announced through EventBus as a ZhaoLogEvent, and converted by ApiException into an error
 * response. A reply carrying one of four auth codes clears the stored session, posts
 * SystemEvent(1) and cancels the calling scope. The reply itself is still returned.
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
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.ws.bean.PatientComplaintBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

class PatientComplaintListRequest(private val loader: PatientComplaintListLoader) {

    /**
     * The receiver is the scope that the auth branch cancels; in PatientComplaintListLoader it is
     * the withContext block's scope.
     */
    suspend fun CoroutineScope.invoke(): ResponseBean<CommonPageBean<PatientComplaintBean>> {
        val responseBean: ResponseBean<CommonPageBean<PatientComplaintBean>> = try {
            Api.hospitalApi().getInterrogations(loader.params)
        } catch (exception: Throwable) {
            // Cancellation is rethrown so a cancelled caller stops instead of getting an error
            // response.
            if (exception is CancellationException) throw exception
            Log.e("HealthRequest", "request error", exception)
            val error = ApiException.from(exception)
            EventBus.getDefault().post(
                ZhaoLogEvent("", "", 1000, error.message)
            )
            // Returning here skips the auth check, since the error response did not come from the
            // server.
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
            // Cancels only the receiver scope; the function still goes on to return the bean.
            cancel()
        }

        return responseBean
    }
}
