/*
 * Base fragment whose isLogin ignores doIt and returns the login state held by CurrentData.
 */
package com.zendemex.doctor.framework.ui

import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.framework.vm.IViewModel

/**
 * 按需实现接口中的方法
 */
abstract class IFragmentImpl<VM : IViewModel> : IFragment<VM>() {

    override fun isLogin(doIt: Boolean): Boolean {
        return CurrentData.getInstance().isLogin()
    }
}
