/*
 * Searches consultants by key on the IO dispatcher, checks the response through the view model and
 * posts the list, or null, to the LiveData from getSearchConsultList.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.ws.bean.SearchConsultBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class SearchConsultsLoad(private val viewModel : DoctorViewModel,val key:String)  {

    suspend fun invokeSuspend() {
        val result = withContext(Dispatchers.IO){
            SearchConsultsRequest(this@SearchConsultsLoad).invokeSuspend(this)
        }
        val bean = viewModel.checkResponse(result)

        if (bean.result == 1 && bean.data != null) {
            // The cast to List<SearchConsultBean> is unchecked.
            viewModel.getSearchConsultList().postValue(bean.data as List<SearchConsultBean>)
        } else {
            viewModel.getSearchConsultList().postValue(null)
        }
    }

}
