/*
 * Binds the shared paging to the complaint request, an extension function imported from the view
 * model package, with pages arriving on complaintListLiveData.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.ws.bean.PatientComplaintBean
import com.zendemex.ws.ui.doctor.vm.getPatientComplaintList

/** 来访主诉: the patient's inquiries with their complaints. */
class PatientComplaintFragment : PatientPageFragment<PatientComplaintBean>() {
    override val itemType = "non_card_patient_complaint"

    override fun pageData() = getViewModel().complaintListLiveData

    override fun request(params: MutableMap<String, Any?>) = getViewModel().getPatientComplaintList(params)

    companion object {
        fun newInstance(id: String?) = PatientComplaintFragment().withId(id)
    }
}
