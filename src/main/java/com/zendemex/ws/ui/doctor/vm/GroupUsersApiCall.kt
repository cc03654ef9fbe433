package com.zendemex.ws.ui.doctor.vm

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

// The request is sent with requestParams; urlPath and params only go into the error log event.
suspend fun CoroutineScope.groupUsersApiCall(urlPath: String,params: Map<String, Any?>?, requestParams: Map<String, Any?>?): ResponseBean<*> {
    val responseBean = try {
        Api.doctorApi().getGroupUsers(requestParams!!)
    }catch (e:Throwable) {
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val exception = ApiException.from(e)
        // Null or empty params are logged as an empty string.
        EventBus.getDefault().post(ZhaoLogEvent(urlPath,if (params == null || params.isEmpty()) "" else  Gson().toJson(params), 1000,exception.message))
        // Any thrown error comes back as a response, so callers see no exception but a cancellation.
        return exception.toResponse<Any>()
    }
    // These four result codes end the session. Stored data is cleared before SystemEvent(1) is
    // posted, so listeners find it already cleared.
    if (responseBean.result == 403 ||
        responseBean.result == 1001 ||
        responseBean.result == 1000 ||
        responseBean.result == 1002){
        LogUtil.e("HealthRequest","request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancels the receiver scope's job; the response is still returned below.
        cancel()
    }
    return responseBean
}
