/*
 * Runs the doctor update on Dispatchers.IO and passes the response to viewModel.checkResponse. It
 * then clears the loading and saving flags and posts a SaveDoctorBean carrying type and whether
 * the result code was 1.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.base.bean.SaveDoctorBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class UpdateDoctorInfoTask(
    private val viewModel: DoctorViewModel,
    private val params: Map<String, Any>,
    private val type:String
)  {
    suspend fun run() {
        val result = viewModel.checkResponse(
            withContext(Dispatchers.IO) {
                UpdateDoctorInfoRequest(params)(this)
            }
        )
        // Both flags are reset before the result is posted, whether the save succeeded or not.
        viewModel.loading.postValue(false)
        viewModel.savingState().postValue(false)
        if (result.result == 1) {
            viewModel.saveDoctorResult().postValue(SaveDoctorBean(type,true))

        } else {
            viewModel.saveDoctorResult().postValue(SaveDoctorBean(type,false))
        }
    }
}
