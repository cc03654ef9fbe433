/*
 * Hosts the order list screen by putting an OrderListFatherFragment, built from the originUrl
 * extra and true, into its container.
 */
package com.zendemex.ws.ui.order

import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity

class OrderListNoTopActivity : IActivity() {

    companion object {
        const val ORIGIN_URL_KEY = "originUrl"
    }



    override fun initLayout(): Int {
        return R.layout.activity_order_list_no_top
    }

    private var originUrl: String? = null


    override fun initView() {
        originUrl = intent.getStringExtra(ORIGIN_URL_KEY)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.order_list_no_top_fragment_container_view,
            OrderListFatherFragment.newInstance(originUrl,true)
        )
        // This commit still runs if the activity state was already saved, though the change can
        // then be lost on restore.
        transaction.commitAllowingStateLoss()
    }


}
