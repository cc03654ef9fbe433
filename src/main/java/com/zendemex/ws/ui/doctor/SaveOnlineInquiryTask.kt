/*
 * Submits online inquiry prescription data through addPrescription on the IO dispatcher and hands
 * the returned payload to the DoctorViewModel's onlineInquiryResult. Errors thrown by the call are
 * logged, reported as a ZhaoLogEvent and returned as a response, with cancellation rethrown.
 * Invalid-login codes clear CurrentData, post SystemEvent(1) and cancel the block. After
 * checkResponse, observers receive either the data or null.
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
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class SaveOnlineInquiryTask(private val model: DoctorViewModel, private val params: Map<String, Any?>) {

    suspend fun run() {
        val responseBean = withContext(Dispatchers.IO){

            val result = try {
                Api.hospitalApi().addPrescription(params)
            } catch (e: Throwable) {
                // Rethrown so cancellation is not logged as a failure and reported to observers as
                // a null result.
                if (e is CancellationException) throw e
                Log.e("HealthRequest", "request error", e)
                val exception = ApiException.from(e)
                EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                return@withContext exception.toResponse()
            }
            // 登录状态失效：清除登录信息并通知
            if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                cancel()
            }
            result
        }

        // The cast fixes the response's type argument as Any for checkResponse; that type argument
        // is not checked at runtime.
        val bean = model.checkResponse(responseBean as ResponseBean<Any>)
        // The payload is posted only when the result is 1 and data is present. A failed call and
        // an empty success both post null, so null means no usable data.
        if (bean.result == 1 && bean.data != null) {
            model.onlineInquiryResult.postValue(bean.data)
        } else {
            model.onlineInquiryResult.postValue(null)
        }
    }
}
