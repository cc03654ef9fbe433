/*
 * Launches the diagnosis search in viewModelScope and posts the list to searchDiagnosisData when
 * result is 1 and data is present, or null otherwise, so observers also see failures.
 */
package com.zendemex.ws.ui.doctor.vm

import com.zendemex.ws.bean.SearchListDiagnosis
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * 按关键字搜索诊断，结果发布到 diagnosisResult
 */
fun DoctorViewModel.goSearchDiagnosis(key : String) {
    viewModelScope.launch {
        handleResponse(searchDiagnosisApiCall("", null, key)).run {
            if (result == 1 && data != null) {
                searchDiagnosisData.postValue(data as List<SearchListDiagnosis>)
            } else {
                searchDiagnosisData.postValue(null)
            }
        }
    }
}
