/*
 * Fetches the service being edited on the IO dispatcher, passes the result through the view
 * model's handleResponse, stops loading and, on result 1 with data, posts a copy of it to
 * answerData1.
 */
package com.zendemex.ws.ui.service

import com.zendemex.ws.bean.SaveServiceBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditServiceViewModel.getEditServiceData(params: Map<*, *>) {
    val responseBean = withContext(Dispatchers.IO) {
        getEditServiceRequest("", null)
    }.let {
        handleResponse(it)
    }
    // Loading is posted false on every outcome, before the result is checked.
    loading().postValue(false)
    if (responseBean.result == 1 && responseBean.data != null) {
        // The copy keeps the fetched fields but sets voice, imgList and patientIds to empty
        // strings; data is cast to SaveServiceBean, so any other type throws ClassCastException.
        answerData1.postValue(
            SaveServiceBean(
                (responseBean.data as SaveServiceBean).doctorId,
                title = (responseBean.data as SaveServiceBean).title,
                description = (responseBean.data as SaveServiceBean).description,
                voice = "",
                type = (responseBean.data as SaveServiceBean).type,
                duration = (responseBean.data as SaveServiceBean).duration,
                imgList = "",
                patientIds = "",
                longServiceId = (responseBean.data as SaveServiceBean).longServiceId,
                superposition = (responseBean.data as SaveServiceBean).superposition,
                province = (responseBean.data as SaveServiceBean).province,
                city = (responseBean.data as SaveServiceBean).city,
                district = (responseBean.data as SaveServiceBean).district,
                address = (responseBean.data as SaveServiceBean).address,
                tagList = (responseBean.data as SaveServiceBean).tagList,
                properties = (responseBean.data as SaveServiceBean).properties,
                serviceInfo = (responseBean.data as SaveServiceBean).serviceInfo
            )
        )
    }
}
