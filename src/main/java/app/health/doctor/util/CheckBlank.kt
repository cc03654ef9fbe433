package app.health.doctor.util

import android.content.Context
import android.widget.EditText
import app.card.factory.checkBlank

/** The field's text, or null after the message is shown when it is blank (EditText.checkBlank in this form). */
fun checkBlank(view: EditText, context: Context, message: String): String? = view.checkBlank(context, message)
