package com.zendemex.ws.ui.work

import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.ws.bean.SettingBean

/** Requests of ConsultWorkViewModel: delete a time slot, one day's slots, the booking/receive switches. */
internal suspend fun deleteTimeDataRequest(viewModel: ConsultWorkViewModel, map: Map<String, String>) {
    val response = viewModel.handleResponse(apiCall("/zendemex/Consultant/deleteServiceTime", map) {
        Api.service().deleteServiceTime(map)
    })
    viewModel.deleteSuccess.postValue(response.result == 1)
}

internal suspend fun getOneDayDataRequest(viewModel: ConsultWorkViewModel, timeStamp: String) {
    val response = viewModel.handleResponse(apiCall("/zendemex/Consultant/getWorkPlatformTime") {
        Api.service().getWorkPlatformTime(timeStamp)
    })
    viewModel.loading.postValue(false)
    viewModel.oneDayServiceTimeList.postValue(if (response.result == 1) response.data else null)
}

internal suspend fun switchChangeDataRequest(viewModel: ConsultWorkViewModel, map: Map<String, String>, type: Int, status: Int) {
    val response = viewModel.handleResponse(apiCall("/zendemex/Consultant/switchReceiveOrder", map) {
        Api.service().switchReceiveOrder(map)
    })
    viewModel.settingBean.postValue(SettingBean(type, response.result == 1, status))
}
