package com.zendemex.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.cache.UserDefaults;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;

/** One-tap carrier login through LoginInterceptor: no carrier number falls back to the SMS login, a carrier token logs in at the backend. */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private Backend backend;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        backend = Backend.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        PhoneNumberAuthHelper.setTestToken(null);
        CurrentData.getInstance().clear();
        DeviceBean.getInstance().setAccessToken(null);
        backend.stop();
    }

    @Test
    public void noCarrierNumberFallsBackToSmsLogin() {
        new LoginInterceptor(host, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BeforeLoginIdentitySelectActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(CurrentData.getInstance().isLogin());
    }

    @Test
    public void carrierTokenLogsInAtBackend() throws Exception {
        PhoneNumberAuthHelper.setTestToken(backend.carrierToken("13912345678"));
        new LoginInterceptor(host, 0, null);
        for (int i = 0; i < 250 && !CurrentData.getInstance().isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CurrentData.getInstance().isLogin());
        assertEquals("13912345678", CurrentData.user().getMemberBean().getMobile());
        // a new member has no role yet: the identity page opens
        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
    }
}
