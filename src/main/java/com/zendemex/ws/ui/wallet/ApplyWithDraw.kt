/*
 * Submits a withdrawal request on the IO dispatcher, turns a thrown error into a response through
 * ApiException, and checks its result code for the four listed values. The response then goes
 * through handleResponse, loading is reset, and applyWithDrawSuccess gets true only when result is
 * 1.
 */
package com.zendemex.ws.ui.wallet

import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 申请提现
 */
suspend fun WalletViewModel.applyWithDraw(params: Map<String, Any>) {
    val bean = handleResponse(withContext(Dispatchers.IO) {
        return@withContext runCatching {
            Api.service().submitWithDraw(params)
        }.getOrElse {
            Log.e("HealthRequest", "request error", it)
            val exception = ApiException.from(it)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
            // This return leaves the withContext block at once, so a response built from an
            // exception skips the result-code check below.
            return@withContext exception.toResponse()
        }.also {
            // Any of these four codes clears CurrentData and posts SystemEvent(1) before
            // cancelling the scope this block runs in.
            if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                // 登录失效时取消当前协程作用域
                this.cancel()
            }
        }
    })
    loading.postValue(false)
    if (bean.result == 1) {
        applyWithDrawSuccess.postValue(true)
    } else {
        applyWithDrawSuccess.postValue(false)
    }
}
