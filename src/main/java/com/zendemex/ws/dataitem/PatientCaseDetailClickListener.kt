/*
 * Opens PatientCaseDetailActivity for the case's caseId, using the context of the row view held by
 * the given view holder.
 */
package com.zendemex.ws.dataitem

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.ui.doctor.PatientCaseDetailActivity

class PatientCaseDetailClickListener(
        private val bean:PatientCaseBean,
        private val holder:RecyclerView.ViewHolder
) :View.OnClickListener{

    override fun onClick(view: View?) {
        PatientCaseDetailActivity.start(holder.itemView.context, bean.caseId)

    }
}
