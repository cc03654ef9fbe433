/*
 * Hosts a prescription-editing flow inside a navigation host fragment (R.id.fragment), with launch
 * packing the order id, optional prescription id and isNew flag into the intent that initView
 * reads back. Results returned for PRESCRIPTION_REQUEST_CODE either switch which prescription id
 * is held or close the screen. The isNew flag, set at launch and cleared by those results, later
 * decides whether back on the second step stays in the graph.
 */
package com.zendemex.ws.ui.doctor

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.consult.prefs.LogUtil
import androidx.navigation.Navigation
import com.dubmic.basic.AppBuildConfig
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import app.base.provider.ActivityProvider

class AddOnlinePrescriptionActivity: IActivity(), ActivityProvider {


    /**
     * True for the "debug" or "ceshi" build types, evaluated once on first access.
     */
    val isDebug by lazy {
        AppBuildConfig.BUILD_TYPE == "debug" || AppBuildConfig.BUILD_TYPE == "ceshi"
    }



    var mOrderId = 0L
    var mPatientId = 0L

    var mOriginPrescriptionId: String? = null
    var mPrescriptionId: String? = null
    var isNew = true

    override fun initLayout(): Int = R.layout.activity_add_online_prescription

    override fun initView() {
        // A missing prescriptionId extra leaves null, a missing isNew stays true and a missing
        // orderId becomes 0, matching the defaults launch uses.
        mPrescriptionId = intent.getStringExtra("prescriptionId")
        isNew = intent.getBooleanExtra("isNew", true)
        mOrderId = intent.getLongExtra("orderId", 0)
        findViewById<TopNavigationWidgets>(R.id.top).backButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.e("zdlog--", "requestCode $requestCode   ==    requestCode  $resultCode")
        when (requestCode) {
            PRESCRIPTION_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val prescriptionid = data?.getStringExtra("prescriptionId")
                        val scheme = data?.getStringExtra("scheme")
                        // If data is null this matches no branch and nothing changes; an absent
                        // type extra reads as 0.
                        when (data?.getIntExtra("type", 0)) {
                            0 -> {

                                // Type 0 makes the returned id the current prescription and drops
                                // any origin id, while -1 keeps it only as the origin.
                                mPrescriptionId = prescriptionid
                                mOriginPrescriptionId = null
                                isNew = false
                            }
                            1 -> {
                                finish()
                            }
                            -1 -> {

                                mPrescriptionId = null
                                mOriginPrescriptionId = prescriptionid
                                isNew = false
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
        val primaryNavigationFragment = fragment?.childFragmentManager?.primaryNavigationFragment
        // On the second step of a new prescription, go back within the navigation graph
        if (primaryNavigationFragment is AddPrescriptionFragmentTwo) {
            // isNew becomes false after a type 0 or -1 result, so an edited or existing
            // prescription gets the default back handling instead.
            if (isNew) {
                onSupportNavigateUp()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        // navigateUp returns false when the graph has no earlier destination to return to.
        val controller = Navigation.findNavController(this, R.id.fragment)
        return controller.navigateUp()
    }

    companion object {
        /**
         * Only results carrying this request code are handled; all others are ignored.
         */
        const val PRESCRIPTION_REQUEST_CODE = 291

        fun launch(context: Context, orderId: Long? = 0L, prescriptionId: String? = null, isNew: Boolean = true) {
            val intent = Intent(context, AddOnlinePrescriptionActivity::class.java)
            intent.putExtra("orderId", orderId)
            // Omitting the extra when null lets initView read prescriptionId as null.
            prescriptionId?.let {
                intent.putExtra("prescriptionId", it)
            }
            intent.putExtra("isNew", isNew)
            context.startActivity(intent)
        }
    }


}
