/*
 * Loads one page of patient bottom-list entries with the given params and publishes it to
 * patientBottomLiveData, or null when the response failed.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.base.bean.CommonPageBean
import com.zendemex.ws.bean.PatientBottomBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

internal class PatientBottomListLoad(private val viewModel: DoctorViewModel,private val params: Map<*, *>,) {
    suspend fun load() {
        val bean =
            viewModel.handleResponse(PatientBottomListRequest(params).execute())
        // Both flags are cleared before the result check, so loading and refresh end on success
        // and failure alike.
        viewModel.loading.postValue(false)
        viewModel.refreshLiveData.postValue(false)
        if (bean.result == 1 && bean.data != null) {
            viewModel.patientBottomLiveData.postValue(bean.data as CommonPageBean<PatientBottomBean>)
        } else
            viewModel.patientBottomLiveData.postValue(null)

    }
}
