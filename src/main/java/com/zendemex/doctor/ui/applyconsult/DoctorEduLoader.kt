/*
 * Loads a doctor's education list by id on the IO dispatcher, then posts the list to the model's
 * LiveData when handleResponse yields result 1 with data, otherwise null.
 */
package com.zendemex.doctor.ui.applyconsult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.loadDoctorEdu(model: ApplyViewModel, id: String) {
    val bean = withContext(Dispatchers.IO) {
        doctorEduRequest<List<DoctorEduExperienceBean>>("", null, id)
    }
    val result = model.handleResponse(bean)
    if (result.result == 1 && result.data != null) {
        model.doctorEduLiveData().postValue(result.data)
    } else {
        model.doctorEduLiveData().postValue(null)
    }
}
