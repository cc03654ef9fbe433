/*
 * Binds the paging of PatientPageFragment to getPatientCases and patientCasesLiveData; items use
 * the patient-case type and get no extra parameters.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.ws.bean.PatientCaseBean

/** 来访病案: the patient's cases. */
class PatientCaseFragment : PatientPageFragment<PatientCaseBean>() {
    override val itemType = "non_card_patient_case"

    override fun pageData() = getViewModel().patientCasesLiveData

    override fun request(params: MutableMap<String, Any?>) = getViewModel().getPatientCases(params)

    companion object {
        fun newInstance(id: String?) = PatientCaseFragment().withId(id)
    }
}
