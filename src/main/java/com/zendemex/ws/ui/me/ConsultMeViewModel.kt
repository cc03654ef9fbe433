/*
 * Fetches the consultant's head info and then the account balance in one coroutine, for
 * ConsultMeFragment to observe. The two requests run in order: the balance call starts only after
 * the head-info result has been posted.
 */
package com.zendemex.ws.ui.me

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.framework.vm.IViewModel
import com.zendemex.ws.bean.DrConsultInfoBean
import com.zendemex.ws.bean.WalletParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Consultant Me tab: the consultant's head info (name, label) and balance. */
class ConsultMeViewModel : IViewModel() {
    val consultInfo = MutableLiveData<DrConsultInfoBean?>()
    val balance = MutableLiveData<List<WalletParser>?>()

    fun loadInfo() {
        viewModelScope.launch {
            val bean = handleResponse(apiCall("/zendemex/Consultant/getConsultantHomePage") {
                Api.service().getConsultantHomePageInfo()
            })
            // Any result other than 1 posts null, which the fragment ignores.
            consultInfo.postValue(if (bean.result == 1) bean.data else null)
            @Suppress("UNCHECKED_CAST")
            val money = withContext(Dispatchers.IO) { myAccountMoneyApiCall("/pay/account/getMyAccountMoneyList", null) }
                    as ResponseBean<List<WalletParser>>
            // The balance is posted only when the result is 1; on failure observers keep the
            // previous value.
            if (handleResponse(money).result == 1) balance.postValue(money.data)
        }
    }
}
