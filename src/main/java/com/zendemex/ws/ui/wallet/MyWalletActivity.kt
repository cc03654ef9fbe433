/*
 * Hosts the wallet screen: a navigation host fragment under a top bar with back and more buttons.
 * The more button shows a popup built once and kept in customPopWindow; its more_1 entry opens the
 * bill list and closes the popup. Back presses depend on the destination shown, so only
 * MyWalletFragment finishes the activity while other pages navigate up.
 */
package com.zendemex.ws.ui.wallet

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.dubmic.basic.utils.UIUtils
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import kotlinx.android.synthetic.main.activity_my_wallet.*

class MyWalletActivity : IActivity() {

    private var customPopWindow: CustomPopWindow? = null
    override fun initLayout(): Int = R.layout.activity_my_wallet

    override fun initView() {
        iv_more.setOnClickListener {
            showPopWindow()
        }
        top.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    private fun showPopWindow() {
        // Built on first tap and reused, so the more_1 listener is attached only once.
        if (customPopWindow == null) {
            customPopWindow = CustomPopWindow
                .Builder(this)
                .setView(R.layout.pop_wallet_more)
                .setBgAlpha(0.9f)
                .setFocusable(true)
                .build()
            customPopWindow!!.view.findViewById<TextView>(R.id.more_1).setOnClickListener {
                BillListActivity.start(this@MyWalletActivity)
                customPopWindow?.dismiss()
            }
        }

        // Right-aligns popup and icon: popup 300px, icon 60px and 7dp as 21px give offsetX 219,
        // and shifting left by 219 puts the popup's right edge 21px past the icon's.
        val offsetX = customPopWindow!!.width - iv_more.width - UIUtils.dp2px(this, 7)
        customPopWindow?.showAsDropDown(
            iv_more,
            -offsetX,
            0 )
    }

    override fun onRequestData() {

    }

    companion object {
        fun start(context: Activity) {
            val intent = Intent(context, MyWalletActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // R.id.fragment is the navigation host; its primaryNavigationFragment is the destination
        // now shown.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment);

        //获取当前显示的fragment
        val currentFragment = fragment?.childFragmentManager?.primaryNavigationFragment

        if (currentFragment is MyWalletFragment) {
            super.onBackPressed()
        } else {
            onSupportNavigateUp()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val controller: NavController = Navigation.findNavController(this, R.id.fragment);

        //调用NavController的navigateUp，触发Navigation默认行为
        return controller.navigateUp();
    }


}
