/*
 * Hosts an order list fragment for a scheme URL passed in the intent. The toolbar title is chosen
 * by a status extra.
 */
package com.zendemex.ws.ui.order

import android.content.Context
import android.content.Intent
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity

class OrderFinishListActivity : IActivity() {

    companion object {

        /**
         * Both extras are read back in initView under the same keys.
         */
        fun start(context: Context, scheme: String, status:Int = 0) {
            val starter = Intent(context, OrderFinishListActivity::class.java)
            starter.putExtra("scheme",scheme)
            starter.putExtra("status",status)
            context.startActivity(starter)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_order_finsh
    }

    override fun onRequestData() {
    }

    override fun initView() {

        // A built-in scheme is used when no "scheme" extra was passed.
        var url = intent.getStringExtra("scheme") ?: "zdhealth://my/consult/list?containerId=20107&pageType=1001&appBusinessId=103&orderStatus=3"

        val status = intent.getIntExtra("status", 0)
        // Status 0, which is also the value when the extra is missing, gives "个案"; any other value
        // gives "待确认".
        if (status == 0) {
            findViewById<TopNavigationWidgets>(R.id.toolbar).setTitle("个案")
        } else {
            findViewById<TopNavigationWidgets>(R.id.toolbar).setTitle("待确认")
        }

        val orderList = OrderListFragment.newInstance(url)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fi_fragment, orderList)
        // Lets the commit go through even after the activity has saved its state, at the risk of
        // losing this change on restore.
        transaction.commitAllowingStateLoss()
    }
}
