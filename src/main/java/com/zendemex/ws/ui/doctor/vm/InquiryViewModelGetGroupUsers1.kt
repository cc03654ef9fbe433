/*
 * Loads group users on the IO dispatcher, runs the raw response through model.handleResponse and
 * publishes the result on model.imUsers: the list when the call succeeds, null for anything else.
 */
package com.zendemex.ws.ui.doctor.vm

import com.zendemex.im.entity.ChatCommentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InquiryViewModelGetGroupUsers1( private val model: InquiryViewModel,  private val params: Map<String, Any>?) {
    suspend operator fun invoke()  {
        val response = withContext(Dispatchers.IO) {
            groupUsersApiCall("", null, params)
        }
        val responseBean = model.handleResponse(response)
        if(responseBean.result == 1 && responseBean.data != null){
            model.imUsers.postValue(responseBean.data as List<ChatCommentBean.UserBean?>?)
        }else{
            model.imUsers.postValue(null)
        }
    }
}
