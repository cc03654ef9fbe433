/*
 * Loads a user's archive on the IO dispatcher and publishes it through the view model's caseFile.
 * The request block works like the other archive calls: failures become a logged,
 * EventBus-reported response via ApiException, and an invalid-login result clears CurrentData,
 * posts SystemEvent(1) and cancels the block. The resulting bean goes through handleResponse, and
 * caseFile then receives either the data or null.
 */
package com.zendemex.ws.ui.me.visitor.vm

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
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.cancel

suspend fun MyIncomeVisitorViewModel.loadUserArchive(userId: String) {
    val urlPath = "/zendemex/doctorRecord/getUserArchive"
    val params: Map<String, Any>? = null
    val bean = withContext(Dispatchers.IO) {
        val response = try {
            Api.recordService().getUserArchive(userId)
        } catch (e: Throwable) {
            // Cancellation is rethrown so it reaches the caller instead of becoming an error
            // response.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            EventBus.getDefault().post(
                ZhaoLogEvent(
                    urlPath,
                    if (!params.isNullOrEmpty()) Gson().toJson(params) else "",
                    1000,
                    exception.message
                )
            )
            // Returns from the withContext block only, so the error response still flows into
            // handleResponse below.
            return@withContext exception.toResponse()
        }
        // Login is no longer valid: clear the local session and stop this scope
        if (response.result == 403 ||
            response.result == 1001 ||
            response.result == 1000 ||
            response.result == 1002
        ) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            cancel()
        }
        response
    }

    val response = handleResponse(bean)
    if( response.result == 1 && response.data != null ) {
        caseFile.postValue(response.data)
    } else {
        // Posting null on any other outcome replaces earlier data; for example, result 1 with null
        // data also clears it.
        caseFile.postValue(null)
    }
}
