/*
 * Opens the registration list screen by hosting a MyRegisterListFragment: initView sets the back
 * image, calls replaceContent and sets a colored title, while createFragment returns a fresh
 * fragment on each call.
 */
package com.zendemex.ws.ui.doctor

import android.content.Context
import android.content.Intent
import app.util.ResourceUtil
import com.zendemex.doctor.base.IFragmentReplaceActivity

class MyRegisterListActivity : IFragmentReplaceActivity(){

    override fun initView() {
        replaceLeftImage(ResourceUtil.getDrawable(com.zendemex.doctor.R.drawable.btn_back))
        replaceContent()
        setTitleWithColor("我的挂号", com.zendemex.base.R.color.color_333333)
    }

    override fun createFragment(): MyRegisterListFragment {
        return MyRegisterListFragment()
    }

    companion object {
        /**
         * Launches this screen from any Context with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MyRegisterListActivity::class.java))
        }
    }

}
