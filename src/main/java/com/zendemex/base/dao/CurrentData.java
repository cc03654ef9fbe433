package com.zendemex.base.dao;

import android.text.TextUtils;

import com.zendemex.base.bean.MemberBean;

import app.session.RemoteConfigManager;
import app.session.UserSession;

/**
 * The logged-in user (UserSession, kept in UserDefaults) and the remote config.
 */
public class CurrentData {
    private static CurrentData instance;
    private static final RemoteConfigManager remoteConfig = new RemoteConfigManager();

    public static synchronized CurrentData getInstance() {
        if (instance == null) {
            instance = new CurrentData();
        }
        return instance;
    }

    public static UserSession user() {
        return UserSession.getInstance();
    }

    public static RemoteConfigManager remoteConfig() {
        return remoteConfig;
    }

    /**
     * A user is logged in while the session holds a member with an access token.
     */
    public boolean isLogin() {
        MemberBean member = user().getMemberBean();
        return member != null && !TextUtils.isEmpty(member.getAccessToken());
    }

    public void saveMember(MemberBean member) {
        user().setMember(member);
    }

    /**
     * Reads the logged-in user again from storage.
     */
    public void refresh() {
        synchronized (UserSession.class) {
            UserSession.sInstance = new UserSession();
        }
    }

    public void clear() {
        user().logout();
    }
}
