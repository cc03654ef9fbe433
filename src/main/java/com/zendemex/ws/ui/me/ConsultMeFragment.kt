/*
 * Builds the consultant's Me tab. initUi fills the name and avatar from ChatPrefs straight away.
 * The observers in initViewModelAction then replace the name and add the label once
 * ConsultMeViewModel posts the server's head info, and they show the first wallet entry's amount
 * as the balance. loadData starts that single request chain, and the settings text opens
 * DoctorSettingActivity.
 */
package com.zendemex.ws.ui.me

import android.widget.TextView
import androidx.lifecycle.Observer
import app.consult.prefs.ChatPrefs
import app.consult.prefs.ScreenUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.ui.IFragment
import java.util.Locale

/** Consultant Me tab: name and label from the server, the balance, and the settings entry. */
class ConsultMeFragment : IFragment<ConsultMeViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_consult_me

    override fun initUi() {
        val root = requireView()
        // Pads the root down by the status bar height so the header starts below the status bar.
        root.setPadding(0, ScreenUtil.getStatusBarHeight(requireContext()), 0, 0)
        root.findViewById<TextView>(R.id.tv_name).text = ChatPrefs.getConsultName()
        root.findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI(ChatPrefs.getConsultAvatar())
        root.findViewById<TextView>(R.id.tv_setting).setOnClickListener { DoctorSettingActivity.start(requireActivity()) }
    }

    override fun initViewModelAction() {
        mViewModel.consultInfo.observe(this, Observer {
            // A failed head-info request posts null, and in that case the name taken from prefs in
            // initUi stays.
            if (it == null) return@Observer
            view?.findViewById<TextView>(R.id.tv_name)?.text = it.nickName
            view?.findViewById<TextView>(R.id.tv_label)?.text = it.label
        })
        mViewModel.balance.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                // Only the first wallet entry is shown, with two decimals. Locale.ROOT keeps the
                // separator a dot, so 12.5 shows as 12.50.
                view?.findViewById<TextView>(R.id.tv_balance_num)?.text = String.format(Locale.ROOT, "%.2f", it[0].amount)
            }
        })
    }

    override fun loadData() {
        mViewModel.loadInfo()
    }
}
