package com.zendemex.doctor.dialog

import android.content.Context
import app.consult.dialog.CheckVersionDialog

/** A message with one button (simple) or cancel and confirm; either closes it. */
class VideoSimpleAlertDialog(context: Context, title: String?, left: String?, right: String?, simple: Boolean) :
    CheckVersionDialog(context, title, null, !simple, left, right)
