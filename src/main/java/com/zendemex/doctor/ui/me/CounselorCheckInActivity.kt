/*
 * Shows a check-in address from remote config and offers a scan button that opens ScanActivity and
 * closes this screen; the back button simply finishes.
 */
package com.zendemex.doctor.ui.me

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity

import com.zendemex.base.util.StringUtil

class CounselorCheckInActivity : IActivity() {


    override fun initView() {
        // Any exception while reading remote config is swallowed, leaving txt_address with its
        // layout text.
        try {
            val doctor = CurrentData.remoteConfig().get()
            // The address is set only when scan_url is not empty.
            if (StringUtil.isNotEmpty(doctor.basic.scan_url)) {
                findViewById<TextView>(R.id.txt_address).text = CurrentData.remoteConfig().get().basic.scan_url.toString()
            }
        } catch (e: Exception) {
        }
        findViewById<ImageButton>(R.id.btv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // 扫码入住
        findViewById<Button>(R.id.btn_scan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Finishing after the start means that leaving ScanActivity does not return to
                // this screen.
                mActivity.startActivity(Intent(mActivity, ScanActivity::class.java))
                finish()
            }
        })
    }


    override fun initLayout(): Int {
        return R.layout.activity_counselor_checkin_layout
    }

    override fun onRequestData() {
    }
}
