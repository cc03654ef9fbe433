/*
 * Hosts DoctorAddCaseFragment under the title 个案记录, passing the origin router path, or an empty
 * string when it is null.
 */
package com.zendemex.ws.ui.me.visitor

import com.zendemex.doctor.base.IFragmentReplaceActivity

class DoctorAddCaseActivity : IFragmentReplaceActivity() {
    override fun createFragment(): DoctorAddCaseFragment {
        return DoctorAddCaseFragment.newInstance(mOriginRouterPath?:"")
    }

    override fun initView() {
        replaceContent()
        setTitle2("个案记录")
    }
}
