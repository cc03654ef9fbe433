package com.zendemex.doctor.dialog.time

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.zendemex.doctor.R

/** Bottom sheet for a picker layout: it opens as soon as its layout is set, full width at the bottom. */
class PickerViewDialog(context: Context) : Dialog(context, R.style.BaseDialog) {

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        if (!isShowing) show()
    }
}
