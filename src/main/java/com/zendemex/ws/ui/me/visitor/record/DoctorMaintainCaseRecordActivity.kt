/*
 * Hosts MaintainCaseRecordFragment in a fragment-hosting activity, setting a dark title and
 * back-arrow image before calling replaceContent.
 */
package com.zendemex.ws.ui.me.visitor.record

import com.zendemex.doctor.base.IFragmentReplaceActivity
import app.util.ResourceUtil

class DoctorMaintainCaseRecordActivity : IFragmentReplaceActivity() {

    override fun initView() {
        setTitleWithColor("档案维护", com.zendemex.base.R.color.color_333333)
        replaceLeftImage(ResourceUtil.getDrawable(com.zendemex.doctor.R.drawable.btn_back))
        replaceContent()
    }

    override fun createFragment(): MaintainCaseRecordFragment {
        // A null origin router path is passed on as an empty string.
        return MaintainCaseRecordFragment.newInstance(mOriginRouterPath ?: "")
    }
}
