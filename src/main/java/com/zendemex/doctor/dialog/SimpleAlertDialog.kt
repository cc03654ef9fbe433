package com.zendemex.doctor.dialog

import android.content.Context
import app.consult.dialog.CheckVersionDialog

/** A title with cancel and confirm (default texts unless given); confirm runs the sure listener. */
class SimpleAlertDialog(context: Context, title: String?, left: String?, right: String?) :
    CheckVersionDialog(context, title, null, true, left, right) {

    fun setSureListener(listener: () -> Unit) {
        setOnConfirmListener(listener)
    }
}
