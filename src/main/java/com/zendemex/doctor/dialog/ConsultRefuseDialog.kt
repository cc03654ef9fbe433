package com.zendemex.doctor.dialog

import android.content.Context
import app.consult.dialog.CheckVersionDialog

/** Confirms refusing an inquiry: confirm runs sureListener, cancel cancelListener. */
open class ConsultRefuseDialog(context: Context) : CheckVersionDialog(context, null, null, true) {
    var sureListener: (() -> Unit)? = null
    var cancelListener: (() -> Unit)? = null

    override fun onConfirmClick() {
        super.onConfirmClick()
        sureListener?.invoke()
    }

    override fun onCancelClick() {
        super.onCancelClick()
        cancelListener?.invoke()
    }
}
