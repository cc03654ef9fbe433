/*
 * Saves a doctor's schedule through saveOrUpdateSchedule on the IO dispatcher and reports the
 * outcome as a Boolean on the DoctorViewModel's addTimeResult. Network errors become an error
 * response instead of escaping. An invalid-login code clears the stored login data, broadcasts
 * SystemEvent(1) and cancels the request scope. The response then goes through
 * model.checkResponse, and only a result of 1 counts as success.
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

class SaveAddTimeTask(private val model: DoctorViewModel, val params: Map<String, Any?>) {

    suspend fun run() {
        val responseBean = withContext(Dispatchers.IO){

            val result = try {
                Api.hospitalApi().saveOrUpdateSchedule(params)
            } catch (e: Throwable) {
                // Cancellation is rethrown so that a cancelled coroutine is not reported as a
                // network error and answered with a built response.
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
                // Cancels the job of the withContext block after the session data is cleared.
                cancel()
            }
            result
        }

        val bean = model.checkResponse(responseBean)
        // Any result other than 1, including the response built from a caught exception, posts
        // false.
        if (bean.result == 1) {
            model.addTimeResult.postValue(true)
        } else {
            model.addTimeResult.postValue(false)
        }
    }
}
