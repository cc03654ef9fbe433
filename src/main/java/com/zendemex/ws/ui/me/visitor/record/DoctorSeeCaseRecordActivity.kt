/*
 * Hosts SeeCaseRecordFragment with the same title as the maintenance screen, but leaves the left
 * image unchanged.
 */
package com.zendemex.ws.ui.me.visitor.record

import com.zendemex.doctor.base.IFragmentReplaceActivity

class DoctorSeeCaseRecordActivity : IFragmentReplaceActivity() {

    override fun initView() {
        setTitleWithColor("档案维护", com.zendemex.base.R.color.color_333333)
        replaceContent()
    }

    override fun createFragment(): SeeCaseRecordFragment {
        // A null mOriginRouterPath becomes an empty string.
        return SeeCaseRecordFragment.newInstance(mOriginRouterPath ?: "")
    }
}
