package com.zendemex.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One-tap carrier login through LoginInterceptor: no carrier number falls back to the SMS login, a carrier token logs in at the backend. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest extends JobsTestBase {
    private Activity host;

    @Before
    public void openHost() {
        host = start(Activity.class, new Intent());
    }

    @After
    public void noCarrierToken() {
        PhoneNumberAuthHelper.setTestToken(null);
    }

    @Test
    public void noCarrierNumberFallsBackToSmsLogin() throws Exception {
        new LoginInterceptor(host, 0, null);
        started(host, BeforeLoginIdentitySelectActivity.class);
        assertFalse(CurrentData.getInstance().isLogin());
    }

    @Test
    public void carrierTokenLogsInAtBackend() throws Exception {
        PhoneNumberAuthHelper.setTestToken(backend.carrierToken("13912345678"));
        new LoginInterceptor(host, 0, null);
        waitFor("logged in", () -> CurrentData.getInstance().isLogin());
        assertEquals("13912345678", CurrentData.user().getMemberBean().getMobile());
        // a new member has no role yet: the identity page opens
        started(host, WebActivity.class);
    }
}
