/*
 * Runs the cancel-account request on the IO dispatcher, checks the response through the view model
 * and posts its message, or null, to cancelMessage.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class CancelAccountLoad(private val viewModel : DoctorViewModel, val params: HashMap<String,String>)  {

    suspend fun invokeSuspend() {
        val result = withContext(Dispatchers.IO){
            CancelAccountRequest(this@CancelAccountLoad).invokeSuspend(this)
        }
        val bean = viewModel.checkResponse(result)

        if (bean.result == 1 && bean.msg != null) {
            viewModel.cancelMessage.postValue(bean.msg)
        } else {
            // Null is posted so observers still hear of a failure.
            viewModel.cancelMessage.postValue(null)
        }
    }

}
