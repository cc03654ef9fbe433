package com.zendemex.ws.ui.doctor

import com.zendemex.ws.bean.PatientComplaintBean

/** 来访主诉: the patient's inquiries with their complaints. */
class PatientComplaintFragment : PatientPageFragment<PatientComplaintBean>() {
    override val itemType = "non_card_patient_complaint"

    override fun pageData() = getViewModel().patientComplaintsLiveData

    override fun request(params: MutableMap<String, Any?>) = getViewModel().getPatientComplaints(params)

    companion object {
        fun newInstance(id: String?) = PatientComplaintFragment().withId(id)
    }
}
