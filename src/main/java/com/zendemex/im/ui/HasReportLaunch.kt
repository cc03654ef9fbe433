/*
 * Runs hasReportApiCall on Dispatchers.IO, passes it through handleResponse, and posts its data to
 * hasReport when result is 1 with data, otherwise 0.
 */
package com.zendemex.im.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChatViewModel.hasReportLaunch(targetId: String){
    val responseBean = handleResponse(withContext(Dispatchers.IO) {
        hasReportApiCall("", null, targetId)
    })

    if (responseBean.result == 1 && responseBean.data != null) {
        this.hasReport.postValue(responseBean.data )
    } else {
        this.hasReport.postValue(0)
    }
}
