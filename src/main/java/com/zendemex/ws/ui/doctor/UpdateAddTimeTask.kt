/*
 * Runs the schedule update on Dispatchers.IO and hands the response to viewModel.checkResponse. It
 * then posts true to updateAddTimeState when the result code is 1, and false otherwise.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class UpdateAddTimeTask(
    private val viewModel: DoctorViewModel,
    private val params: Map<String, Any>
)  {
    suspend fun run(){
        val result = viewModel.checkResponse(
            withContext(Dispatchers.IO){
                UpdateAddTimeRequest(params)(this)
            }
        )
        when(result.result){
            1 -> viewModel.updateAddTimeState().postValue(true)
            else -> viewModel.updateAddTimeState().postValue(false)
        }
    }
}
