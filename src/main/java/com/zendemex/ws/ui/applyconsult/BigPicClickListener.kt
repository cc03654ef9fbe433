/*
 * Click handler that opens BigPicActivity through start3 with the stored url and false, whichever
 * view was clicked.
 */
package com.zendemex.ws.ui.applyconsult

import android.view.View
import com.zendemex.doctor.ui.me.BigPicActivity

class BigPicClickListener(val url: String,val activity: AddCaseTrainingServiceCertificateActivity, val view: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        BigPicActivity.LAUNCHER.start3(activity, url, false)
    }
}
