/*
 * Fetches one patient case by caseId and posts the PatientCaseBean to patientCaseLiveData when
 * result is 1 with data. Otherwise it posts null, replacing any earlier case.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

internal class PatientCaseInfoLoad(private val viewModel: DoctorViewModel,private val caseId: String,) {
    suspend fun load() {
        val bean =
            viewModel.checkResponse(
                PatientCaseInfoRequest(caseId).execute()
            )
        if (bean.result == 1 && bean.data != null)
            viewModel.patientCaseLiveData.postValue(bean.data as PatientCaseBean)
        else
            viewModel.patientCaseLiveData.postValue(null)
    }

}
