/*
 * Loads the consultant details for doctorId on the IO dispatcher and runs them through the view
 * model's checkResponse. It publishes the data, or null, then clears the loading flag.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

internal class ConsultDetailCoroutine(private val viewModel: DoctorViewModel, private val doctorId: String) {

    suspend operator fun invoke() {
        val response = viewModel.checkResponse(
            withContext(Dispatchers.IO) {
                ConsultDetailRequest(doctorId).request(this)
            }
        )
        // Posting null both when the result differs from 1 and when the data is missing lets
        // observers treat every failure alike.
        if (response.result == 1 && response.data != null) {
            viewModel.consultDetail().postValue(response.data)
        } else {
            viewModel.consultDetail().postValue(null)
        }
        viewModel.loading().postValue(false)
    }

}
