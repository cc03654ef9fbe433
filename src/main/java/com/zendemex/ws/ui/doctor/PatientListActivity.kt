/*
 * Hosts one of several patient-related fragments in fragment_parent, picked by the patientType
 * extra, and titles the top bar to match. start writes the values into the Intent, and initView
 * reads them back with defaults: type 1, interrogation status 1, order id 0 and a null id. Each
 * branch reuses a fragment already attached under its tag, such as one restored after recreation,
 * before creating a new one, and commits at once even if state has been saved. A type outside 1 to
 * 5 adds no fragment and leaves the title unset.
 */
package com.zendemex.ws.ui.doctor

import android.content.Context
import android.content.Intent
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import app.base.provider.ActivityProvider

class PatientListActivity : IActivity(), ActivityProvider {
    companion object {
        fun start(
            context: Context,
            patientType: Int,
            id: String? = null,
            orderId: Long? = null,
            interrogationStatus: Int = 1
        ) {
            val intent = Intent(context, PatientListActivity::class.java)
            intent.putExtra("patientType", patientType)
            intent.putExtra("interrogationStatus", interrogationStatus)
            // id and orderId are put only when given, so the receiver sees a null id and an order
            // id of 0 when they are omitted.
            id?.let { intent.putExtra("id", it) }
            orderId?.let { intent.putExtra("orderId", it) }
            context.startActivity(intent)
        }
    }

    /**
     * These defaults match the ones initView uses when reading the extras.
     */
    private var mPatientType: Int = 1
    private var mId: String? = null
    private var mOrderId: Long = 0
    private var mInterrogationStatus =1

    override fun initLayout(): Int {
        return R.layout.activity_patient_list
    }

    override fun initView() {
        mPatientType = intent.getIntExtra("patientType", 1)
        mId = intent.getStringExtra("id")
        mInterrogationStatus =  intent.getIntExtra("interrogationStatus", 1)
        mOrderId = intent.getLongExtra("orderId", 0)
        // 1 shows complaints, 2 cases, 3 and 4 history plans, and 5 the list awaiting
        // confirmation.
        when (mPatientType) {
            1 -> {
                findViewById<TopNavigationWidgets>(R.id.top).setTitle("来访主诉")
                // Looking up the tag first keeps a restored fragment instead of stacking a second
                // instance; replace then re-adds it under the same tag.
                val mF = supportFragmentManager.findFragmentByTag("PatientComplaintFragment")
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_parent, mF ?: PatientComplaintFragment.newInstance(mId),
                        "PatientComplaintFragment")
                    .commitNowAllowingStateLoss()
            }
            2 -> {
                findViewById<TopNavigationWidgets>(R.id.top).setTitle("来访病案")
                val mF = supportFragmentManager.findFragmentByTag("PatientCaseFragment")
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_parent, mF ?: PatientCaseFragment.newInstance(mId),
                        "PatientCaseFragment")
                    .commitNowAllowingStateLoss()
            }
            // Both types share one fragment, and the type is passed along with the id, order id
            // and interrogation status.
            3, 4 -> {
                findViewById<TopNavigationWidgets>(R.id.top).setTitle("历史方案")
                val mF = supportFragmentManager.findFragmentByTag("HistoryPrescriptionFragment")
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_parent, mF ?: HistoryPrescriptionFragment.newInstance(mId,mPatientType,mOrderId,mInterrogationStatus),
                        "HistoryPrescriptionFragment")
                    .commitNowAllowingStateLoss()
            }
            5 -> {
                findViewById<TopNavigationWidgets>(R.id.top).setTitle("待确认列表")
                val mF = supportFragmentManager.findFragmentByTag("DoctorWaitConfirmFragment")
                // This fragment gets no arguments, so id, order id and interrogation status are
                // not used for type 5.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_parent, mF ?:  DoctorWaitConfirmFragment.newInstance(),
                        "DoctorWaitConfirmFragment")
                    .commitNowAllowingStateLoss()
            }
        }
    }
}
