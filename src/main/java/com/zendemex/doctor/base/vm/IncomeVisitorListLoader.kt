/*
 * Loads the doctor's grouped visit records into CardNoTopViewModel along the same path as the
 * order-list loader: an IO-dispatcher request, error logging with a ZhaoLogEvent, a session reset
 * on auth codes, then handleResponse, the refreshing reset and a cardBean update.
 */
package com.zendemex.doctor.base.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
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

suspend fun CardNoTopViewModel.loadIncomeVisitorList(params: Map<String, Any?>?) {
    // The path is used only in the error event, so the log shows which endpoint failed; the
    // request itself goes through recordService.
    val path = "/zendemex/doctorRecord/getDoctorRecordGroup"
    val response =
        withContext(Dispatchers.IO) {
            val response = try {
                Api
                    .recordService()
                    .getDoctorRecordGroup(params = params.orEmpty())
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Log.e("HealthRequest", "request error", e)
                val apiException = ApiException.from(e)
                // 异常打点
                EventBus.getDefault().post(
                    ZhaoLogEvent(
                        path,
                        if( null == params || params.isEmpty() ) "" else Gson().toJson(params),
                        1000,
                        apiException.message
                    )
                )
                return@withContext apiException.toResponse()
            }

            if (
                response.result == 403 || response.result == 1001 || response.result == 1000
                || response.result == 1002) {
                // token失效
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // After cancel(), withContext throws CancellationException, so handleResponse, the
                // refreshing reset and the cardBean post are all skipped.
                cancel()
            }

            return@withContext response
        }

    val result = handleResponse(response)
    refreshing.postValue(false)

    // Only result 1 with non-null data reaches cardBean; every other outcome, including converted
    // exceptions, posts null.
    if (result.result == 1 && result.data != null) {
        this@loadIncomeVisitorList.cardBean.postValue(result.data)
    } else {
        cardBean.postValue(null)
    }
}
