package com.zendemex.doctor.dialog

import android.content.Context
import app.consult.dialog.CheckVersionDialog

/**
 * Shown when an app update fails: the message and one retry button.
 */
class UpdateFailureDialog(context: Context) : CheckVersionDialog(context, null, null, false) {

    fun setContent(content: String?, buttonText: String?) {
        this.content = content
        confirmText = buttonText
        bind()
    }

    fun setRetryListener(listener: () -> Unit) {
        setOnConfirmListener(listener)
    }
}
