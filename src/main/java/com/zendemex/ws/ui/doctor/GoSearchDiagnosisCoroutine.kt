package com.zendemex.ws.ui.doctor

import com.zendemex.ws.bean.SearchListDiagnosis
import com.dubmic.basic.bean.ResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class GoSearchDiagnosisCoroutine (private val viewModel: DoctorViewModel, val key: String){
    suspend fun run(){
        val response = viewModel.checkResponse(
            withContext(Dispatchers.IO) {
                return@withContext SearchDiagnosisRequest(key).invokeSuspend(this)
            }
        )

        // A search counts only when result is 1 and data is present; anything else posts null, so
        // observers must read null as a failed search.
        when (response.result == 1 && response.data != null) {
            true -> {
                viewModel.searchDiagnosisData.postValue(response.data as List<SearchListDiagnosis>)
            }
            false -> {
                viewModel.searchDiagnosisData.postValue(null)
            }
        }

    }
}
