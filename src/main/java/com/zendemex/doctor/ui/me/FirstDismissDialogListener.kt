/*
 * Click listener that dismisses the dialog it was constructed with, whichever view is clicked.
 */
package com.zendemex.doctor.ui.me

import android.app.Dialog
import android.view.View

class FirstDismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
