/*
 * Fetches FAQ recommendations on the IO dispatcher as a ChatViewModel extension, passes the
 * response through handleResponse, then posts the page's card list, or null, to faqRecommendData.
 * A thrown error other than cancellation is logged, reported on the EventBus and turned into a
 * response by toResponse. Result codes 403, 1000, 1001 or 1002 instead clear CurrentData, post
 * SystemEvent(1) and cancel the scope.
 */
package com.zendemex.im.ui

import com.dubmic.basic.log.Log
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Loads the FAQ recommendations and posts them to [getFaqRecommendData], or null when none came back.
 */
suspend fun ChatViewModel.faqRecommendRequest(params: Map<String, Any>) {
    handleResponse(withContext(Dispatchers.IO) {
        val result = try {
            Api.complainApi().getFaqById(params)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled caller is not logged or reported as a
            // failed request.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val error = ApiException.from(e)
            // The failed request is reported without path or parameters
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, error.message))
            return@withContext error.toResponse()
        }
        // The server rejected the authentication
        if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            cancel()
            return@withContext result
        }
        result
    }).run {
        // Only result 1 with non-null data counts as success; the data is cast to a page of cards,
        // and that page's inner data list is posted.
        if (result == 1 && data != null) {
            faqRecommendData.postValue((data as CommonPageBean<CommonCardBean<Any>>).data)
        }else  faqRecommendData.postValue(null)
    }
}
