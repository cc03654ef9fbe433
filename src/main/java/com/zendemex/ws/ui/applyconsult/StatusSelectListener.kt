package com.zendemex.ws.ui.applyconsult

import android.app.Activity
import android.view.View
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.ws.bean.BottomBean

/**
 * The status row of the résumé entry screen: a bottom list of the statuses (or degrees) of the entry type the screen
 * was opened with (its "type" extra); the chosen row goes to onSelect, counted from 1.
 */
class StatusSelectListener(private val activity: Activity, private val onSelect: (Int) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        val titles = when (activity.intent.getStringExtra("type") ?: AddPlatformDrSuperviseEduActivity.TYPE_OTHER_PLATFORM) {
            AddPlatformDrSuperviseEduActivity.TYPE_OTHER_PLATFORM -> listOf("合作中", "已停止")
            AddPlatformDrSuperviseEduActivity.TYPE_EDUCATION, AddPlatformDrSuperviseEduActivity.TYPE_DOCTOR_EDUCATION -> listOf("专科", "本科", "硕士", "博士")
            AddPlatformDrSuperviseEduActivity.TYPE_SUPERVISE -> listOf("已完成", "进行中")
            else -> return
        }
        DialogHelper.showBottomSelectDialog(activity, "状态", titles.mapIndexed { index, title -> BottomBean(title, index + 1) }) { _, bean ->
            onSelect(bean.status)
        }
    }
}
