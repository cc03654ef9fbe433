package com.zendemex.ws.ui.me

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import app.consult.dialog.CheckVersionDialog
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class DoctorCancelAccountActivity : IActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DoctorCancelAccountActivity::class.java))
        }
    }

    private lateinit var viewModel: DoctorViewModel
    private var checkVersionDialog: CheckVersionDialog? = null

    override fun initLayout(): Int = R.layout.activity_doctor_cancel_account

    override fun initView() {
        viewModel = ViewModelProvider(this).get(DoctorViewModel::class.java)
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            viewModel.cancelAccount()
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // viewModel is lateinit and set in initView, so it must run before this or the access
        // throws.
        viewModel.cancelAccountLiveData().observe(this, object : Observer<String> {
            override fun onChanged(content: String?) {
                // The dialog is built only on the first message, so later messages show it again
                // with the first text. When the content is null or empty, a default notice is
                // used.
                if (checkVersionDialog == null) {
                    checkVersionDialog = CheckVersionDialog(
                        this@DoctorCancelAccountActivity,
                        "申请成功", if (content.isNullOrEmpty()) "您的注销申请已提交，我们将在7-15个工作日内完成您的注销申请，请您耐心等待。" else content, false
                    )
                }
                checkVersionDialog?.show()
            }
        })
    }
}
