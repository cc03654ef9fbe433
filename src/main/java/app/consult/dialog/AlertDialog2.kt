package app.consult.dialog

import android.content.Context

/**
 * A notice with one button; cancelable says whether back or a tap outside may close it.
 */
class AlertDialog2(context: Context, title: String?, content: String?, buttonText: String?, cancelable: Boolean) :
    CheckVersionDialog(context, title, content, false, null, buttonText) {

    init {
        setCancelable(cancelable)
    }
}
