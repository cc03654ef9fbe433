package com.zendemex.doctor.ui.web

import android.content.Context
import app.login.LoginRouter
import com.zendemex.base.dao.CurrentData

/** Whether an account is logged in; with a login type of 0 or more, a logged-out check opens login. */
class UserLoginChecker {
    companion object {
        val instance by lazy { UserLoginChecker() }
    }

    fun isLogin(context: Context, type: Int): Boolean {
        if (CurrentData.getInstance().isLogin()) return true
        if (type >= 0) LoginRouter.dispatchLogin(context, type)
        return false
    }
}
