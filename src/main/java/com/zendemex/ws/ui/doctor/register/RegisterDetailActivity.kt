/*
 * Hosts the register detail fragment, built from the route path the activity was opened with, and
 * shows a back image on the left.
 */
package com.zendemex.ws.ui.doctor.register

import app.util.ResourceUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IFragmentReplaceActivity

// 预约详情
class RegisterDetailActivity : IFragmentReplaceActivity() {

    override fun createFragment(): RegisterDetailFragment {
        // The !! throws if mOriginRouterPath is null, so the route path must be set before the
        // fragment is created.
        return RegisterDetailFragment.newInstance(mOriginRouterPath!!)
    }

    override fun initView() {
        replaceContent()
        replaceLeftImage(ResourceUtil.getDrawable(R.drawable.btn_back))
    }
}
