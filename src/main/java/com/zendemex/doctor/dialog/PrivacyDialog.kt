package com.zendemex.doctor.dialog

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.consult.dialog.CheckVersionDialog
import com.zendemex.doctor.R

/** The privacy consent: links to the user agreement and the privacy policy, agree and cancel. */
class PrivacyDialog(context: Context) : CheckVersionDialog(context, null, "《用户协议》《隐私政策》", true) {
    private var registerListener: (() -> Unit)? = null
    private var privacyListener: (() -> Unit)? = null
    private var agreeListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    fun setRegisterListener(listener: () -> Unit): PrivacyDialog {
        registerListener = listener
        return this
    }

    fun setPrivacyListener(listener: () -> Unit): PrivacyDialog {
        privacyListener = listener
        return this
    }

    fun setAgreeListener(listener: () -> Unit): PrivacyDialog {
        agreeListener = listener
        return this
    }

    fun setCancelListener(listener: (() -> Unit)?): PrivacyDialog {
        cancelListener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = findViewById<TextView>(R.id.tv_content)
        val text = SpannableStringBuilder(content)
        val half = text.length / 2
        text.setSpan(link { registerListener?.invoke() }, 0, half, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(link { privacyListener?.invoke() }, half, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = text
        view.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun link(action: () -> Unit) = object : ClickableSpan() {
        override fun onClick(widget: View) = action()
    }

    override fun onConfirmClick() {
        super.onConfirmClick()
        agreeListener?.invoke()
    }

    override fun onCancelClick() {
        super.onCancelClick()
        cancelListener?.invoke()
    }
}
