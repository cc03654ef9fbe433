package com.zendemex.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One-tap carrier login, as the main screen dispatches a login (openLogin): no carrier number opens one login page, a carrier token shows the one-tap page, whose 登录 logs in at the backend. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest extends JobsTestBase {
    private DoctorMainActivity dispatchLogin() {
        return start(DoctorMainActivity.class, new Intent().putExtra("openLogin", true));
    }

    @After
    public void noCarrierToken() {
        PhoneNumberAuthHelper.setTestToken(null);
    }

    @Test
    public void noCarrierNumberOpensOneLoginPage() throws Exception {
        DoctorMainActivity main = dispatchLogin();
        started(main, BeforeLoginIdentitySelectActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(CurrentData.getInstance().isLogin());
    }

    @Test
    public void carrierTokenLogsInAtBackend() throws Exception {
        PhoneNumberAuthHelper.setTestToken(backend.carrierToken("13912345678"));
        DoctorMainActivity main = dispatchLogin();
        // the one-tap page: the app's layout over the SDK's 登录
        LoginAuthActivity page = next(main, LoginAuthActivity.class);
        shown(page, "验证码登录");
        tap(page, "登录");
        waitFor("logged in", () -> CurrentData.getInstance().isLogin());
        assertEquals("13912345678", CurrentData.user().getMemberBean().getMobile());
        assertTrue(page.isFinishing());
        // a new member has no role yet: the identity page opens
        started(main, WebActivity.class);
    }

    @Test
    public void memberWithRoleEndsOnLoggedInMainScreen() throws Exception {
        PhoneNumberAuthHelper.setTestToken(backend.carrierToken("13800000001"));
        DoctorMainActivity main = dispatchLogin();
        tap(next(main, LoginAuthActivity.class), "登录");
        // a stored consultant goes on to the main screen, whose tabs now hold 消息 in place of 登录
        shown(start(DoctorMainActivity.class, started(main, DoctorMainActivity.class)), "消息");
    }
}
