/*
 * Dismisses its constructor's dialog on every click; the clicked view argument goes unused.
 */
package com.zendemex.doctor.ui.me

import android.app.Dialog
import android.view.View

class FourthDismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
