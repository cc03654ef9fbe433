/*
 * Wallet and withdrawal network calls, each publishing its outcome to its own LiveData. Every
 * public method posts true to the inherited loading flag, launches on viewModelScope, awaits
 * apiCall, clears loading, and then posts. The fetch methods post only when result == 1 and data
 * is non-null, so on failure observers keep the previous value and get no notification. The action
 * and bind methods post result == 1 either way, so observers always hear back. Calls share only
 * loading, so two overlapping calls can clear it while one is still running.
 */
package com.zendemex.ws.ui.wallet

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.BillDetailParser
import com.zendemex.ws.bean.DrawDetailParser
import com.zendemex.ws.bean.DrawTipsParser
import com.zendemex.ws.bean.WalletParser
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import kotlinx.coroutines.launch

class WalletViewModel : IRefreshViewModel<Any>() {
    val walletList = MutableLiveData<List<WalletParser>>()
    val withDrawDetailBean = MutableLiveData<DrawDetailParser>()
    val noticeTipsBean = MutableLiveData<DrawTipsParser>()
    val billDetailBean = MutableLiveData<BillDetailParser>()
    /**
     * Set only by getBindState, and true only when result == 1; the response data is never
     * inspected.
     */
    val bindStatusSuccess = MutableLiveData<Boolean>()
    val billListData = MutableLiveData<CommonPageBean<CommonCardBean<Any>>>()
    val applyWithDrawSuccess = MutableLiveData<Boolean>()
    val wxBindSuccess = MutableLiveData<Boolean>()


    fun applyWithDraw(params: Map<String, String>) {
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = apiCall<Any>("", params) { Api.service().submitWithDraw(params) }
            loading.postValue(false)

            // Because postValue is used, two posts made before the main thread dispatches merge,
            // and observers see only the last value.
            applyWithDrawSuccess.postValue(responseBean.result == 1)
        }
    }

    /**
     * 获取账单列表
     */
    fun getBillList(params: Map<String, String>) {
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = apiCall<CommonPageBean<CommonCardBean<Any>>>("", params) { Api.getOrderApi().getAccountDetailList(params) }
            // Loading is cleared before the result is posted, whether the call succeeded or not.
            loading.postValue(false)

            // A page with result 1 but null data is dropped the same way as a failure.
            if (responseBean.result == 1 && responseBean.data != null) {
                billListData.postValue(responseBean.data)
            }
        }
    }

    /**
     * 这是微信绑定
     */
    fun setWXBind(params: Map<String, String>) {
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = apiCall<Any>("", params) { Api.userApi().bindOpen(params) }
            loading.postValue(false)

            wxBindSuccess.postValue(responseBean.result == 1)
        }
    }

    fun getMyAccountMoney() {
        loading.postValue(true)
        viewModelScope.launch {
            // apiCall switches to the IO dispatcher itself
            val responseBean = apiCall<List<WalletParser>>("", null) { Api.service().getMyAccountDetailList() }
            loading.postValue(false)

            if (responseBean.result == 1 && responseBean.data != null) {
                walletList.postValue(responseBean.data)
            }
        }
    }

    fun getNoticeTips() {
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = apiCall<DrawTipsParser>("", null) { Api.service().getWithdrawalSetting() }
            loading.postValue(false)

            if (responseBean.result == 1 && responseBean.data != null) {
                noticeTipsBean.postValue(responseBean.data)
            }
        }
    }

    fun getWithDrawDetail() {
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = apiCall<DrawDetailParser>("", null) { Api.service().getAccountDetail() }
            loading.postValue(false)

            if (responseBean.result == 1 && responseBean.data != null) {
                withDrawDetailBean.postValue(responseBean.data)
            }
        }
    }

    fun getBillDetail(detailId: String) {
        loading.postValue(true)
        viewModelScope.launch {
            // The map is given only to apiCall, while detailId also goes directly to the service
            // call.
            val responseBean = apiCall<BillDetailParser>("", mapOf("detailId" to detailId)) { Api.service().getAccountRecordDetail(detailId) }
            loading.postValue(false)

            if (responseBean.result == 1 && responseBean.data != null) {
                billDetailBean.postValue(responseBean.data)
            }
        }
    }

    fun getBindState(type: String) {
        loading.postValue(true)
        viewModelScope.launch {
            // The type string is sent both as the apiCall parameters and as the service argument.
            val responseBean = apiCall<Any>("", mapOf("type" to type)) { Api.userApi().getBindInfo(type) }
            loading.postValue(false)

            bindStatusSuccess.postValue(responseBean.result == 1)
        }
    }

}

/**
 * 微信账号绑定
 */
suspend fun WalletViewModel.setWXBind(params: Map<*, *>) {
    // A call with a Map<String, String> resolves to the member setWXBind, because Kotlin prefers
    // an applicable member over an extension. This version is reached only with other map types,
    // and loading is cleared here without being set first.
    val red = apiCall<Any>("", params)

    val result = handleResponse(red)
    loading.postValue(false)

    // Any result other than 1, including error codes, posts false.
    if (result.result == 1) {
        wxBindSuccess.postValue(true)
    } else {
        wxBindSuccess.postValue(false)
    }

}
