/*
 * Saves the doctor's inquiry fee settings through saveFee on the IO dispatcher and tells the
 * DoctorViewModel whether it worked through inquirySettingResult. A thrown error is logged,
 * reported as a ZhaoLogEvent and converted into a response, while cancellation passes through
 * unchanged. Codes 403, 1001, 1000 and 1002 wipe CurrentData, post SystemEvent(1) and cancel the
 * block. checkResponse runs on the returned bean before its result is read.
 */
package com.zendemex.ws.ui.doctor

import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.Api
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

class SaveInquirySettingTask(private val model: DoctorViewModel, private val params: Map<String, Any?>) {

    suspend fun run() {
        val responseBean = withContext(Dispatchers.IO){

            val result = try {
                Api.hospitalApi().saveFee(params)
            } catch (e: Throwable) {
                // Without this rethrow, cancelling the caller would be turned into an error
                // response and logged as a failed request.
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
                // Cancels the withContext block's job once the login data is gone and the logout
                // event is posted.
                cancel()
            }
            result
        }

        val bean = model.checkResponse(responseBean)
        // Only result 1 posts true; every other code, error responses included, posts false.
        if (bean.result == 1) {
            model.inquirySettingResult.postValue(true)
        } else {
            model.inquirySettingResult.postValue(false)
        }
    }
}
