/*
 * Reads the doctor's status and returns a response typed with SimpleDataBean. A thrown failure
 * becomes an error response of the same type, inferred from the return type, after a log event is
 * posted.
 */
package com.zendemex.doctor.ui.me.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

suspend fun CoroutineScope.getDoctorStatusRequest(urlPath: String?, params: MutableMap<*, *>
?): ResponseBean<com.zendemex.base.bean.SimpleDataBean> {
    val response = try {
        Api.getUserAccountApi().getDoctorStatus()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        return ApiException.from(e).also {
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, if (params.isNullOrEmpty())"" else Gson().toJson(params) , 1000, it.message))
        }.toResponse()
    }
    // Auth no longer valid: clear local data and stop this scope
    if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        // Clearing happens before the event is posted, so any handler of that event runs after the
        // data is already cleared.
        CurrentData.getInstance().clear()
        // 系统事件
        EventBus.getDefault().post(SystemEvent(1))
        this.cancel()
    }
    return response
}
