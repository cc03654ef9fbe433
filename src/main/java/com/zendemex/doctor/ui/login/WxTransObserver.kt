package com.zendemex.doctor.ui.login

import androidx.lifecycle.Observer
import com.zendemex.doctor.bean.WxTransBean

/**
 * Observer for [WxTransBean] results; the received value is ignored.
 */
object WxTransObserver : Observer<WxTransBean> {

    /**
     * Null emissions are accepted too; nothing is stored or forwarded anywhere.
     */
    override fun onChanged(wx: WxTransBean?) {
    }
}
