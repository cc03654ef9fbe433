/*
 * Plugs prescriptions into the paging of PatientPageFragment: requests go to getPrescriptions and
 * pages arrive on prescriptionList as history-prescription items.
 */
package com.zendemex.ws.ui.doctor

import com.zendemex.ws.bean.PrescriptionBean

/** 历史方案: prescriptions of one patient (type 3, from an order) or all of the doctor's (type 4). */
class HistoryPrescriptionFragment : PatientPageFragment<PrescriptionBean>() {
    override val itemType = "non_card_history_prescription"

    override fun pageData() = getViewModel().prescriptionList

    override fun request(params: MutableMap<String, Any?>) = getViewModel().getPrescriptions(params)

    override fun itemParams(): Map<String, String?>? = arguments?.let {
        // Only type 3 passes the order id and interrogation status to each item, as strings;
        // another type or no arguments gives null. Type 3 with order 77 and status 2 gives "77"
        // and "2".
        if (it.getInt("type") != 3) null
        else mapOf("orderId" to it.getLong("orderId").toString(), "interrogationStatus" to it.getInt("interrogationStatus").toString())
    }

    companion object {
        fun newInstance(id: String?, type: Int, orderId: Long, interrogationStatus: Int) =
            HistoryPrescriptionFragment().withId(id).apply {
                requireArguments().putInt("type", type)
                requireArguments().putLong("orderId", orderId)
                requireArguments().putInt("interrogationStatus", interrogationStatus)
            }
    }
}
