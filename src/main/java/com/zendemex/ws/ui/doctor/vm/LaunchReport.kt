/*
 * Sends params as the request body through reportRequest, with an empty log path and no log
 * params, then passes the response to handleResponse.
 */
package com.zendemex.ws.ui.doctor.vm

suspend fun InquiryViewModel.launchReport(
    params: HashMap<String, Any>
) {
    val responseBean = reportRequest("", null, params)
    handleResponse(responseBean)
}
