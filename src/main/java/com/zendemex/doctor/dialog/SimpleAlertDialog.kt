package com.zendemex.doctor.dialog

import android.content.Context
import app.consult.dialog.CheckVersionDialog

/** Cancel and confirm; confirm runs the sure listener. */
class SimpleAlertDialog(context: Context) : CheckVersionDialog(context, null, null, true) {

    fun setSureListener(listener: () -> Unit) {
        setOnConfirmListener(listener)
    }
}
