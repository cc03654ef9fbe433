package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class  InquiryViewModelInquiryEnd1( private val model: InquiryViewModel,  private val orderId: String) {
    suspend operator fun invoke(){
        val data = withContext(Dispatchers.IO) {
            InquiryViewModelInquiryEndApiCall("",null,orderId).invoke(this)
        }
        val responseBean = (model as InquiryViewModel).handleResponse(data)
        // Success depends only on non-null data; result is not checked here, unlike the other
        // callers in this package.
        if(responseBean.data != null){
            (model as InquiryViewModel).inquiryEndSuccess.postValue(true)
        }else{
            (model as InquiryViewModel).inquiryEndSuccess.postValue(false)
        }
    }
}
