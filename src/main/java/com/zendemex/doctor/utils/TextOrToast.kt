package com.zendemex.doctor.utils

import android.content.Context
import android.widget.EditText
import app.card.factory.checkBlank

/** The field's text, or null after the message is shown when it is blank. */
fun getTextOrToast(view: EditText, context: Context, message: String): String? = view.checkBlank(context, message)
