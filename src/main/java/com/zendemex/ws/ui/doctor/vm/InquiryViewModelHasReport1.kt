/*
 * Checks the report status for targetId on the IO dispatcher through
 * InquiryViewModelHasReportApiCall, normalizes the reply with model.handleResponse and posts an
 * Int to model.hasReport.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InquiryViewModelHasReport1( private val model: InquiryViewModel,  private val targetId: String) {
    suspend operator fun invoke() {
        val data = withContext(Dispatchers.IO) {
            InquiryViewModelHasReportApiCall("",null,targetId).invoke(this)
        }
        val responseBean = model.handleResponse(data)
        if(responseBean.result == 1 && responseBean.data != null){
            model.hasReport.postValue(responseBean.data as Int?)
        }else{
            // A failed call or missing data posts 0, never null.
            model.hasReport.postValue(0)
        }
    }
}
