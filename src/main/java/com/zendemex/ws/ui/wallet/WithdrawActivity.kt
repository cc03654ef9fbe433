/*
 * Shows the withdraw screen by placing a WithdrawFragment into a shared container layout under a
 * fixed tag, after setting the top bar title; start launches it from any context.
 */
package com.zendemex.ws.ui.wallet

import android.content.Context
import android.content.Intent
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity

class WithdrawActivity : IActivity() {
    override fun initView() {
        findViewById<TopNavigationWidgets>(R.id.top).setTitle("提现")

        // After recreation, the fragment manager restores the fragment under this tag, so reusing
        // it avoids creating a second instance.
        var fragment = supportFragmentManager.findFragmentByTag("WithdrawFragment")
        if (fragment == null) {
            fragment = WithdrawFragment()
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.fragment_container,
            fragment,
            "WithdrawFragment"
        )
        // This commit runs synchronously, so the fragment is attached before initView returns, and
        // it does not throw if state was already saved.
        transaction.commitNowAllowingStateLoss()
    }

    override fun initLayout(): Int {
        return R.layout.activity_patient_list
    }

    companion object {
        fun start(context: Context) {
            val i = Intent(context, WithdrawActivity::class.java)
            context.startActivity(i)
        }
    }
}
