/*
 * Sends the login request on the IO dispatcher, passes the response through handleResponse and
 * updates the view model's LiveData from the outcome.
 */
package com.zendemex.doctor.ui.login

import com.zendemex.base.bean.MemberBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.health_util.bus.RainDataBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 请求登录
 * @param params 请求参数
 */
suspend fun LoginViewModel.launchLogin(params: Map<String, Any>) {
    val result = withContext(Dispatchers.IO) {
        loginApiCall("", null, params)
    }
    val newResult = handleResponse(result)
    // Only result 1 with data counts as success, and the member is saved before loadingStep moves
    // to 2; any other outcome posts false to loadFailed.
    if (newResult.result == 1 && newResult.data != null) {
        CurrentData.getInstance().saveMember(newResult.data as MemberBean)
        loadingStep.postValue(2)
        RainDataBus.getStickyLiveData<String>("thirdUserNormalEvent")
            .postValue("")
    } else {
        loadFailed.postValue(false)
    }
}
