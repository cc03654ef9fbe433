/*
 * Asks the user API for the bind info of the given type on the IO dispatcher and reports the
 * outcome as a boolean in bindStatusSuccess. Failures and auth-failure codes are handled the same
 * way as in requestBillList.
 */
package com.zendemex.ws.ui.wallet

import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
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

suspend fun WalletViewModel.requestBindState(type: String) = withContext(Dispatchers.IO) {
    @Suppress("BlockingMethodInNonBlockingContext")
    val response = try {
        Api.userApi().getBindInfo(type)
    } catch (throwable: Throwable) {
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val exception = ApiException.from(throwable)
        // The request is logged with an empty url path and no parameters
        EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
        // The error response carries no typed data, so it reaches the result check below like a
        // normal response.
        return@withContext exception.toResponse<Any>()
    }
    // On a match the session is cleared, SystemEvent(1) is posted, and the cancelled scope throws
    // instead of returning, so bindStatusSuccess is not posted.
    if (response.result == 403 || response.result == 1001 || response.result == 1000||response.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        cancel()
    }
    response
}.handleResponse().apply {
    loading.postValue(false)
    // Any result other than 1, including an error response built in the catch, posts false.
    if (result == 1 ) {
        bindStatusSuccess.postValue(true)
    } else {
        bindStatusSuccess.postValue(false)
    }
}
