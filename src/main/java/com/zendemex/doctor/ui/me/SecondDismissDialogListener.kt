/*
 * Closes the dialog passed at construction each time the attached view is clicked.
 */
package com.zendemex.doctor.ui.me

import android.app.Dialog
import android.view.View

class SecondDismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
