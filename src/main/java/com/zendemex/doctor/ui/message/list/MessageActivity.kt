/*
 * Hosts the system message list without a title bar, choosing the id and mode to pass to
 * MessageSystemFragment from the chat role stored in ChatPrefs.
 */
package com.zendemex.doctor.ui.message.list

import androidx.fragment.app.Fragment
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.base.IFragmentReplaceActivity
import app.consult.prefs.ChatPrefs

class MessageActivity : IFragmentReplaceActivity() {

    companion object {
        const val FRAGMENT_SYSTEM = "fragment_system"
        const val DOCTOR_ID_KEY = "doctor_id"
    }

    override fun createFragment(): Fragment {
        var needId = CurrentData.user().memberBean.consultId
        var doctorId = CurrentData.user().memberBean.newDoctorId
        // role 5 loads the messages by the new doctor id
        needId = if(ChatPrefs.instance.roleType == 5) {
            doctorId
        } else {
            needId
        }

        // Role 5 also gets false as the second argument, while every other role gets its consult
        // id with true.
        return if (ChatPrefs.instance.roleType == 5) {
            MessageSystemFragment.newInstance(needId, false)
        } else {
            MessageSystemFragment.newInstance(needId, true)
        }
    }

    override fun initView() {
        hideTitleBar()
        replaceContent()
    }
}
