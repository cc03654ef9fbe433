/*
 * Deletes the fee setting named by feeId through the hospital API on the IO dispatcher, then posts
 * true or false to deleteResult. A thrown request error is logged, posted as a ZhaoLogEvent and
 * converted to a response by ApiException. An auth-failure result clears CurrentData, posts
 * SystemEvent(1) and cancels the request.
 */
package com.zendemex.ws.ui.doctor.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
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

internal suspend fun DoctorViewModel.deleteInquirySetting(feeId: String){
    val response = withContext(Dispatchers.IO) {
        val baseResponseBean = try {
            Api.hospitalApi().deleteFee(feeId)
        } catch (throwable: Throwable) {
            // Cancellation is rethrown here, not wrapped, so the caller's cancellation still
            // propagates.
            if (throwable is CancellationException) throw throwable
            Log.e("HealthRequest", "request error", throwable)
            return@withContext ApiException.from(throwable).apply {
                EventBus.getDefault().post(ZhaoLogEvent("","",1000,message))
            }.toResponse()
        }
        // Session is no longer valid: drop the stored user and notify the app
        if (baseResponseBean.result == 403 || baseResponseBean.result == 1001 || baseResponseBean.result == 1000 || baseResponseBean.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // After this cancel, withContext ends with a CancellationException and deleteResult is
            // never posted.
            cancel()
        }
        baseResponseBean
    }
    val baseResponseBean = handleResponse(response)
    // Only result 1 counts as a successful delete.
    if (baseResponseBean.result == 1){
        deleteResult.postValue(true)
    } else deleteResult.postValue(false)

}
