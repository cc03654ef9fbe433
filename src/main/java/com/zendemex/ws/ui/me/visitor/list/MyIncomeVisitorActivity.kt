/*
 * Hosts a MyIncomeVisitorFragment built from the router path, or from an empty string when that
 * path is null, with a back icon on the left.
 */
package com.zendemex.ws.ui.me.visitor.list

import app.util.ResourceUtil
import com.zendemex.doctor.base.IFragmentReplaceActivity

class MyIncomeVisitorActivity : IFragmentReplaceActivity() {

    override fun initView() {
        replaceLeftImage(ResourceUtil.getDrawable(com.zendemex.doctor.R.drawable.btn_back))
        replaceContent()
    }

    override fun createFragment(): MyIncomeVisitorFragment {
        return MyIncomeVisitorFragment.newInstance(mOriginRouterPath ?: "")
    }

}
