package app.consult.service.ui

import android.app.Activity
import com.zendemex.ws.bean.PrescriptionBean

/** A prescription on the home page, opened from the given activity. */
class PrescriptionDataItem(val activity: Activity, data: PrescriptionBean) : PrescriptionDataItem2(data)
