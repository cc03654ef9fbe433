package com.zendemex.doctor.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.zendemex.doctor.R

/** Asks to turn notifications on: the button runs the sure action, the close icon the cancel one. */
class NotificationDialog(context: Context) : AppCompatDialog(context) {
    private var sure: (() -> Unit)? = null
    private var cancel: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notifiaction_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<View>(R.id.txt_start_notif)?.setOnClickListener { sure?.invoke() }
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            cancel?.invoke()
            dismiss()
        }
    }

    fun setSureListener(listener: () -> Unit): NotificationDialog {
        sure = listener
        return this
    }

    fun setCancelListener(listener: (() -> Unit)?): NotificationDialog {
        cancel = listener
        return this
    }
}
