package com.zendemex.doctor.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zendemex.doctor.R
import zendemex.base.BaseDialog

/** A bottom sheet whose content bindListener fills; cancelling it runs cancelListener. */
class ConsultBottomDialog(context: Context) : BaseDialog(context, R.style.DialogBottom) {
    private val container = FrameLayout(context)

    var bindListener: ((parent: ViewGroup) -> Unit)? = null
        set(value) {
            field = value
            container.removeAllViews()
            value?.invoke(container)
        }
    var cancelListener: (() -> Unit)? = null

    init {
        setContentView(container)
        setOnCancelListener { cancelListener?.invoke() }
    }

    override fun adjustWindow() {
        super.adjustWindow()
        window?.setGravity(Gravity.BOTTOM)
    }

    override fun onClick(v: android.view.View?) {
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
