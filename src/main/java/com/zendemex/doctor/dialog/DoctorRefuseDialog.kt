package com.zendemex.doctor.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dubmic.basic.view.UIToast
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.ws.widget.InputContentView
import zendemex.base.BaseDialog

/** Asks the doctor for the reason of a refusal and hands it to the result callback. */
class DoctorRefuseDialog(context: Context) : BaseDialog(context, R.style.BaseDialog) {

    private var resultCallback: ((String) -> Unit)? = null

    fun setResultCallback(callback: ((String) -> Unit)?) {
        resultCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_doctor_refuse)
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)
        findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_sure) {
            val reason = findViewById<InputContentView>(R.id.input_reason).getContent().trim()
            if (reason.isEmpty()) {
                UIToast.show(mContext, "请输入拒绝原因")
                return
            }
            resultCallback?.invoke(reason)
        }
        dismiss()
    }
}
