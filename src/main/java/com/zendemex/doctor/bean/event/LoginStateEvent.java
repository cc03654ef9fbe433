package com.zendemex.doctor.bean.event;

/**
 * Login state change: state 0 logged in, 1 logged out; moreInfo 1 when kicked off by another device.
 */
public class LoginStateEvent {

    public int state;
    public int moreInfo;

    public LoginStateEvent(int state) {
        this.state = state;
    }

    public static boolean isLoginSuccess(int state) {
        return state == 0;
    }
}
