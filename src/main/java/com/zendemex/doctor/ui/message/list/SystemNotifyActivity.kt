/*
 * Shows one category of notifications in an AppMessageFragment, with a title chosen by the type
 * read from the intent. onInitData stores that type in mMsgType, and the type then drives both the
 * title and the fragment argument. In doSelfOperate, a hosted AppMessageFragment handles the call
 * itself; otherwise the type is posted on the clear_message_type bus channel.
 */
package com.zendemex.doctor.ui.message.list

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IFragmentReplaceActivity
import com.zendemex.doctor.health_util.bus.RainDataBus
import app.consult.prefs.ChatPrefs
import app.util.ResourceUtil

class SystemNotifyActivity : IFragmentReplaceActivity() {

    private var mMsgType: Int = TYPE_SYSTEM

    val mRootView: FrameLayout by lazy { findViewById(android.R.id.content) }

    override fun createFragment(): Fragment {
        val roleType = ChatPrefs.instance.roleType
        var consultId = CurrentData.user().memberBean.consultId
        // only roles 1 and 2 pass their consult id
        consultId = if (roleType == 1 || roleType == 2) consultId else null
        return AppMessageFragment.newInstance(mMsgType, consultId)
    }

    override fun doSelfOperate(): Boolean {
        val fragment = mReplaceFragment
        return if (fragment != null && fragment is AppMessageFragment) {
            fragment.doSelfOperate()
        } else {
            // The type is posted as a string, so a subscriber must parse it back before comparing
            // it with the TYPE_ constants.
            RainDataBus.with<String>("clear_message_type").postValue(mMsgType.toString())
            super.doSelfOperate()
        }
    }

    override fun initView() {
        // A type outside the four constants leaves the title unset but still loads the fragment.
        when (mMsgType) {
            TYPE_SYSTEM -> setTitle2(ResourceUtil.getString(R.string.str_notify_system))
            TYPE_ACCOUNT -> setTitle2(ResourceUtil.getString(R.string.str_notify_account))
            TYPE_ORDER -> setTitle2(ResourceUtil.getString(R.string.str_notify_order))
            TYPE_ACTIVITY -> setTitle2(ResourceUtil.getString(R.string.str_notify_activity))
        }
        replaceContent()
    }

    override fun onInitData(): Boolean {
        // An intent without the extra falls back to TYPE_SYSTEM (1).
        this.mMsgType = intent.getIntExtra(EXTRA_NOTIFY_KEY, TYPE_SYSTEM)
        return super.onInitData()
    }


    companion object {
        const val TYPE_SYSTEM = 1
        const val TYPE_ACCOUNT = 11
        const val TYPE_ORDER = 12
        const val TYPE_ACTIVITY = 13

        const val EXTRA_NOTIFY_KEY = "notify_key"
        const val EXTRA_NOTIFY_MSG_TYPE = "notify_msg_type"
    }
}
