/*
 * saveMember writes the member to storage, and a new UserSession reads it back from there. refresh
 * reloads CurrentData from storage. After clear, storage holds no token, so a later refresh still
 * finds no login.
 */
package com.zendemex.base.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.UserSession;

/** The logged-in user is kept in storage across a new session, and clear() removes it. */
@RunWith(RobolectricTestRunner.class)
public class CurrentDataTest {
    @Before
    public void setUp() {
        // UserDefaults must be set up before anything reads or writes storage.
        UserDefaults.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsUserAcrossNewSessionAndClearRemovesIt() {
        MemberBean member = new MemberBean();
        member.setAccessToken("token-1");
        CurrentData.getInstance().saveMember(member);

        // A fresh UserSession reading the saved token shows the member reached storage, not just
        // memory.
        assertEquals("token-1", new UserSession().getMemberBean().getAccessToken());
        // After a refresh the login state comes from storage.
        CurrentData.getInstance().refresh();
        assertTrue(CurrentData.getInstance().isLogin());

        CurrentData.getInstance().clear();
        assertFalse(CurrentData.getInstance().isLogin());
        // After clear, the stored member has no access token.
        assertEquals(null, new UserSession().getMemberBean().getAccessToken());
        CurrentData.getInstance().refresh();
        // Refreshing after clear does not bring the member back.
        assertFalse(CurrentData.getInstance().isLogin());
    }
}
