/*
 * Forwards a login request, with its type and context, to the login router's dispatchLogin,
 * passing null as the third argument.
 */
package com.zendemex.doctor.utils;

import android.content.Context;

import app.login.LoginRouter;

/**
 * 登录开关
 */
public class LoginSwitch {

    /**
     * 跳转到登录页面
     */
    public void jump(int type, Context context) {
        LoginRouter.INSTANCE.dispatchLogin(context,type,null);
    }
}
