/*
 * Ends the consultation for orderId on the IO dispatcher and posts whether it succeeded to
 * model.inquiryEndSuccess.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class  InquiryViewModelInquiryEnd1( private val model: InquiryViewModel,  private val orderId: String) {
    suspend operator fun invoke(){
        val data = withContext(Dispatchers.IO) {
            InquiryViewModelInquiryEndApiCall("",null,orderId).invoke(this)
        }
        val responseBean = model.handleResponse(data)
        // Any non-null data counts as success, because the result code is not checked here.
        if(responseBean.data != null){
            model.inquiryEndSuccess.postValue(true)
        }else{
            model.inquiryEndSuccess.postValue(false)
        }
    }
}
