/*
 * Saves an archive record through the record service and posts to createResult whether the
 * response result equals 1.
 */
package com.zendemex.ws.ui.me.visitor.vm

import com.zendemex.doctor.api.Api
import com.zendemex.ws.ui.service.apiCall

suspend fun MyIncomeVisitorViewModel.saveRealFile(params: Map<String, Any>) {
    val bean = apiCall("/zendemex/doctorRecord/saveArchive", params) {
        Api.recordService().saveArchive(params)
    }.handleResponse()
    createResult.postValue(bean.result == 1)
}
