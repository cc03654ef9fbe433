/*
 * Shows the case-detail order list for one user. start puts the user id into the intent, and
 * initView reads it back (defaulting to "0") and swaps a CaseDetailListFragment into fl_content.
 */
package com.zendemex.ws.ui.me

import android.content.Context
import android.content.Intent
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.ws.ui.order.CaseDetailListFragment

/**
 * 病历详情
 */
class CaseDetailListActivity : IActivity() {

    override fun onRequestData() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_case_detail_list
    }

    override fun initView() {
        val fragment =
            supportFragmentManager.beginTransaction()
        val userId = getIntentExtra("userId", "0") as String
        fragment.replace(R.id.fl_content, CaseDetailListFragment.newInstance(userId))
        // commitAllowingStateLoss lets the replace proceed even after state was saved, but the
        // change may then be lost on restore.
        fragment.commitAllowingStateLoss()
    }


    companion object {
        fun start(context: Context, name: String, userId: String) {
            val intent = Intent(context, CaseDetailListActivity::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }
    }
}
