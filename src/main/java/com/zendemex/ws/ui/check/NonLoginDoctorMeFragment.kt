/*
 * Fills the signed-out layout with its own title and a login link that opens the login page;
 * loadData is empty, so nothing is requested.
 */
package com.zendemex.ws.ui.check

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.login.LoginRouter
import app.card.factory.ClickProxy
import app.consult.prefs.ScreenUtil
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.framework.vm.IViewModel

/**
 * Placeholder for the doctor's me tab while signed out; same layout as the other placeholders.
 */
class NonLoginDoctorMeFragment : IFragment<IViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_non_login
    }

    override fun isLogin(doIt: Boolean): Boolean {
        // Answers from the stored login state in CurrentData; doIt has no effect on the result.
        return CurrentData.getInstance().isLogin()
    }

    override fun loadData() {

    }

    override fun initUi() {
        super.initUi()
        // Top padding equal to the status bar height keeps the title below it; with no view yet,
        // these safe calls do nothing.
        view?.findViewById<ConstraintLayout>(R.id.cl_root)
            ?.setPadding(0, ScreenUtil.getStatusBarHeight(requireContext()), 0, 0)
        view?.findViewById<AppCompatTextView>(R.id.tv_title)?.text = "我的"
        view?.findViewById<AppCompatTextView>(R.id.tv_login)?.setOnClickListener(
            ClickProxy(View.OnClickListener { LoginRouter.goToLoginPage(requireActivity()) })
        )
    }
}
