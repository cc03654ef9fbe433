package com.zendemex.doctor.dialog

import android.content.Context
import app.consult.dialog.CheckVersionDialog

/** A one-button notice; without texts it asks the consultant to complete the profile. */
class CompleteInfoDialog @JvmOverloads constructor(
    context: Context,
    title: String? = null,
    content: String? = "请先完善您的专业信息",
    buttonText: String? = "去完善",
    cancelable: Boolean = true
) : CheckVersionDialog(context, title, content, false, null, buttonText) {

    init {
        setCancelable(cancelable)
    }

    fun setConfirmButtonClick(action: () -> Unit) = setOnConfirmListener(action)
}
