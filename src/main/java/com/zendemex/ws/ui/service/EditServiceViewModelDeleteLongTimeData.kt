/*
 * Deletes a long-term service item on the server by its id. When the result is 1, it drops the
 * matching entry from serviceItems and posts the list again. The request follows the same path as
 * adding an item: errors are logged, posted and converted to a response, and the listed result
 * codes log the user out and cancel the call.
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

suspend fun EditServiceViewModel.deleteLongTimeData(longServiceId: Long) {
    val response = withContext(Dispatchers.IO) {
        kotlin.runCatching {
            Api.service().deleteConsultantLongServiceItem(longServiceId.toString())
        }.getOrElse {
            Log.e("HealthRequest", "request error", it)
            val apiException = ApiException.from(it)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
            // Returning the converted response lets a network failure reach checkResponse as an
            // ordinary result rather than as an exception.
            return@withContext apiException.toResponse()
        }.also {
            // Session is no longer valid: log out and notify the app
            if (it.result in listOf(403, 1001, 1000, 1002)) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.user().logout()
                EventBus.getDefault().post(SystemEvent(1))
                cancel()
            }
        }
    }
    val responseDoctor = checkResponse(response)
    if (responseDoctor.result == 1) {
        val doctorLongServiceItemParsers = serviceItems.value as MutableList<DoctorLongServiceItemParser>
        // Only the first entry with the given id is removed. The break stops the loop right after
        // removeAt, before any shifted index is read. If no entry matches, the list is posted
        // again unchanged.
        for (i in doctorLongServiceItemParsers.indices) {
            if (doctorLongServiceItemParsers[i].longServiceId == longServiceId) {
                doctorLongServiceItemParsers.removeAt(i)
                break
            }
        }
        serviceItems.postValue(doctorLongServiceItemParsers)
    }
}
