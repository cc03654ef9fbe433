package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both a non-1 result and missing data post null, so imUsers observers must treat null as a failed
 * load.
 */
class InquiryViewModelGetGroupUsers1( private val model: InquiryViewModel,  private val params: Map<String, Any>?) {
    suspend operator fun invoke()  {
        val response = withContext(Dispatchers.IO) {
            InquiryViewModelGetGroupUsersApiCall("",null,params).invoke(this)
        }
        val responseBean = (model as InquiryViewModel).handleResponse(response)
        if(responseBean.result == 1 && responseBean.data != null){
            (model as InquiryViewModel).imUsers.postValue(responseBean.data)
        }else{
            (model as InquiryViewModel).imUsers.postValue(null)
        }
    }
}
