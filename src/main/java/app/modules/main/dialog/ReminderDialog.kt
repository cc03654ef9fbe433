package app.modules.main.dialog

import android.content.Context
import app.consult.dialog.CheckVersionDialog

/** Tells that five minutes of the call are left; type 2 is an inquiry, any other a consultation. */
class ReminderDialog(context: Context, type: Int) :
    CheckVersionDialog(context, null, if (type == 2) "距离本次问诊结束还剩5分钟" else "距离本次咨询结束还剩5分钟", false)
