/*
 * Hosts WriteCaseContentFragment, reading the type, title, existing content and length limit from
 * the launching intent and handing them to the fragment; a missing length defaults to 600.
 */
package com.zendemex.ws.ui.me.visitor

import com.zendemex.base.R
import com.zendemex.doctor.base.IFragmentReplaceActivity

class WriteCaseContentActivity : IFragmentReplaceActivity() {

    private val mLength by lazy { intent.getIntExtra("modify_length", 600) }
    private val mTitle by lazy { intent.getStringExtra("modify_title") }
    private val mContent by lazy { intent.getStringExtra("modify_content") }
    private val mType by lazy { intent.getStringExtra("modify_type") }

    override fun initView() {
        if (mType.isNullOrEmpty()) finish()
        replaceContent()
        setTitleWithColor(mTitle, R.color.color_333333)
    }

    /**
     * Null extras become empty strings here before reaching the fragment's arguments.
     */
    override fun createFragment(): WriteCaseContentFragment =
            WriteCaseContentFragment.newInstance(mType ?: "", mContent ?: "", mLength)
}
