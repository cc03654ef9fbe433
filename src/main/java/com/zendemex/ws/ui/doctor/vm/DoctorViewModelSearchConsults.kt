/*
 * Launches the consult search in viewModelScope and posts the list to getSearchConsultList() when
 * result is 1 and data is present, or null otherwise, so observers also see failures.
 */
package com.zendemex.ws.ui.doctor.vm

import com.zendemex.ws.bean.SearchConsultBean
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * 按关键字搜索会诊，结果发布到 consultsResult
 */
fun DoctorViewModel.goSearchConsults(key: String) {
    viewModelScope.launch {
        handleResponse(searchConsultsApiCall("", null, key)).run {
            if (result == 1 && data != null) {
                getSearchConsultList().postValue(data as List<SearchConsultBean>)
            } else {
                getSearchConsultList().postValue(null)
            }
        }
    }
}
