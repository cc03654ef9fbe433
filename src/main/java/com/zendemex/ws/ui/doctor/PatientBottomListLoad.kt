package com.zendemex.ws.ui.doctor

import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

internal class PatientBottomListLoad(private val viewModel: DoctorViewModel,private val params: Map<*, *>,) {
    suspend fun load() {
        val bean =
            viewModel.checkResponse(PatientBottomListRequest(params).execute())
        // Both flags are cleared whatever the result, before any data is posted.
        viewModel.bottomListLoading.postValue(false)
        viewModel.bottomListRefreshing.postValue(false)
        // Failure or missing data posts null so observers can reset the list.
        if (bean.result == 1 && bean.data != null) {
            viewModel.patientBottomListLiveData.postValue(bean.data)
        } else
            viewModel.patientBottomListLiveData.postValue(null)

    }
}
