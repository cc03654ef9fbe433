/*
 * Click handler that dismisses its held dialog, ignoring the possibly null clicked view.
 */
package com.zendemex.doctor.ui.me

import android.app.Dialog
import android.view.View

class ThirdDismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
