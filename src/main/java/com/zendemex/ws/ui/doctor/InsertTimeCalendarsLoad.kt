/*
 * Fetches insert-time calendars for one doctor through InsertTimeCalendarsRequest and posts the
 * data to the view model only when result is 1.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

internal class InsertTimeCalendarsLoad(private val viewModel: DoctorViewModel,private val doctorId: String) {
    suspend fun load() {
        val bean =
            viewModel.checkResponse(InsertTimeCalendarsRequest(doctorId).execute())
        if (bean.result == 1 && bean.data != null) {
            viewModel.insertTimeCalendarsLiveData.postValue(bean.data)
        }
    }
}
