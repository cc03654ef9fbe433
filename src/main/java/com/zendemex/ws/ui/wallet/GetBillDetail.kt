/*
 * Fetches one account record detail by id on the IO dispatcher and publishes its data to
 * billDetailBean. The request steps are the same as in applyWithDraw: a thrown error is logged,
 * posted as a ZhaoLogEvent and turned into a response, while the four listed result codes clear
 * CurrentData and cancel the scope.
 */
package com.zendemex.ws.ui.wallet

import androidx.lifecycle.MutableLiveData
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
 * 获取账单详情
 */
suspend fun WalletViewModel.getBillDetail(detailId:String){
    val bean = handleResponse(withContext(Dispatchers.IO) {
        return@withContext runCatching {
            Api.service().getAccountRecordDetail(detailId)
        }.getOrElse {
            Log.e("HealthRequest", "request error", it)
            val exception = ApiException.from(it)
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
            return@withContext exception.toResponse()
        }.also {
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
    // Data is posted only when result is 1 and data is non-null; otherwise billDetailBean keeps
    // its previous value, though loading has still been reset.
    if (bean.result == 1&&bean.data != null) {
        (billDetailBean as MutableLiveData<Any?>).postValue(bean.data)
    }
}
