/*
 * Saves a long-term service item through the API on the IO dispatcher. When the checked result is
 * 1, it inserts a matching DoctorLongServiceItemParser into serviceItems, using the id from the
 * response data. A thrown failure is logged, posted as a ZhaoLogEvent and turned into a response,
 * so it still reaches checkResponse.
 */
package com.zendemex.ws.ui.service

import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.ws.bean.DoctorLongServiceItemParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

suspend fun EditServiceViewModel.addLongTimeData(params: MutableMap<String,Any>?, discount: Double, number: Int, title: String, activityType: Int) {
    val response = withContext(Dispatchers.IO) {
        kotlin.runCatching {
            Api.service().saveConsultantLongServiceItem(params!!)
        }.getOrElse {
            Log.e("HealthRequest", "request error", it)
            val apiException = ApiException.from(it)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
            // The label makes the converted error response the block's value instead of
            // rethrowing, so a failure continues to checkResponse.
            return@withContext apiException.toResponse()
        }.also {
            // Session is no longer valid: log out and notify the app
            if (it.result in listOf(403, 1001, 1000, 1002)) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.user().logout()
                EventBus.getDefault().post(SystemEvent(1))
                // Cancelling the withContext scope makes the call end with a cancellation
                // exception, so the code after it in this function does not run.
                cancel()
            }
        }
    }
    val responseDoctor = checkResponse(response)
    loading.postValue(false)
    if (responseDoctor.result == 1) {
        responseDoctor.data?.let {
            val user = CurrentData.user()
            val id = user.memberBean.consultId
            val doctorLongServiceItemParsers = serviceItems.value as MutableList<DoctorLongServiceItemParser>
            // The new item goes before the last entry, so the last entry stays last. With three
            // items, it is added at index 2 and the old third item moves to index 3.
            doctorLongServiceItemParsers.add(doctorLongServiceItemParsers.size - 1, DoctorLongServiceItemParser(0, 0L, discount, id, it.longServiceId , number, title, activityType, 0L, false))
            // The same list instance is posted again so that observers see the insertion.
            serviceItems.postValue(doctorLongServiceItemParsers)
        }
    }
}
