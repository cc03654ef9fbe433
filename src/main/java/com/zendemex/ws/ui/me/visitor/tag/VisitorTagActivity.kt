/*
 * Hosts a VisitorTagFragment built from three int extras, each -1 when missing, and after swapping
 * that fragment in sets the dark title text and the back icon.
 */
package com.zendemex.ws.ui.me.visitor.tag

import androidx.fragment.app.Fragment
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IFragmentReplaceActivity
import app.util.ResourceUtil

class VisitorTagActivity : IFragmentReplaceActivity() {

    override fun createFragment(): Fragment {
        val tagType = intent.getIntExtra("tag_type", -1)
        val degreeType = intent.getIntExtra("tag_degree", -1)
        val role = intent.getIntExtra("tag_role", -1)
        return VisitorTagFragment.newInstance(tagType, degreeType, role)
    }

    override fun initView() {
        replaceContent()
        setTitleWithColor("来访者标签", com.zendemex.base.R.color.color_333333)
        replaceLeftImage(ResourceUtil.getDrawable(R.drawable.btn_back))
    }
}
