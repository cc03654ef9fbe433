/*
 * Paged card activity that uses CommonNormalAdapter and sets its title from the header's titleTop.
 */
package com.zendemex.doctor.ui.common

import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.base.ICommonCardActivity

class CommonPagerActivity : ICommonCardActivity<Any>() {
    override fun onRequestData() {
    }

    override fun initConfig() {
        mAdapter = CommonNormalAdapter(this)
    }

    override fun onLoadDataSuccess(data: List<Any>, headInfo: CommonHeadInfo?) {
        // Later pages leave the title unchanged.
        if (isFirstPage()) {
            if (headInfo != null) {
                setLocalTitle(headInfo.titleTop)
            }
        }
    }

    private fun addExpandWidget(data: List<Any>) {

    }
}
