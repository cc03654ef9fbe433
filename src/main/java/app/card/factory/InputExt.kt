package app.card.factory

import android.content.Context
import android.widget.EditText
import com.dubmic.basic.view.UIToast

/** The trimmed text, or null after a toast of message when it is blank. */
fun EditText.checkBlank(context: Context, message: String): String? {
    val value = text?.toString()?.trim().orEmpty()
    if (value.isEmpty()) {
        UIToast.show(context, message)
        return null
    }
    return value
}
