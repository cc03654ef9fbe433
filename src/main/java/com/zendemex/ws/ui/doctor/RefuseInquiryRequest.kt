package com.zendemex.ws.ui.doctor

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.Api
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

class RefuseInquiryRequest(private val coroutine: RefuseInquiryCoroutine) {
    suspend fun invoke(scope: CoroutineScope): ResponseBean<*> {
        // Any thrown error is logged and turned into an error response, so callers get a value
        // instead of an exception.
        val result = try {
            Api.hospitalApi().doctorRefuseOrder(coroutine.params)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val error = ApiException.from(e)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, error.message))
            return error.toResponse<Any>()
        }
        // Auth failures clear the session and cancel the calling scope
        if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // In the shown caller, scope belongs to the withContext block, so cancelling it ends
            // that call by cancellation and not with this result.
            scope.cancel()
        }
        return result
    }
}
