/*
 * Requests a single case by caseId on the IO dispatcher and returns the response bean. Thrown
 * errors other than cancellation are logged, reported via EventBus and converted with
 * ApiException.toResponse. A returned bean with result 403, 1001, 1000 or 1002 clears CurrentData,
 * posts SystemEvent(1) and cancels the call.
 */
package com.zendemex.ws.ui.doctor

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import org.greenrobot.eventbus.EventBus

internal class PatientCaseInfoRequest(private val caseId: String,) {
    suspend fun execute(): ResponseBean<*> {
        return withContext(Dispatchers.IO) {
            try {
                Api.hospitalApi().getCaseById(caseId)
            } catch (th: Throwable) {
                if (th is CancellationException) throw th
                Log.e("HealthRequest", "request error", th)
                ApiException.from(th).let {
                    // 错误上报
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, it.message))
                    // Error beans leave withContext here, before the result-code check in apply.
                    return@withContext it.toResponse()
                }
            }.apply {
                if (result == 403 || result == 1001 || result == 1000 || result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // After this cancel, withContext ends with a CancellationException rather than
                    // returning the bean.
                    cancel()
                }
            }
        }
    }
}
