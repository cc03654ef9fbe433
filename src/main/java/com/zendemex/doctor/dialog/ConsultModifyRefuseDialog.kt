package com.zendemex.doctor.dialog

import android.content.Context

/** Confirms refusing a consult change; same buttons as ConsultRefuseDialog. */
class ConsultModifyRefuseDialog(context: Context) : ConsultRefuseDialog(context)
