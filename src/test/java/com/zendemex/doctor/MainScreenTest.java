package com.zendemex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.ws.ui.DoctorMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.Backend;

/** The main screen as the launcher opens it, against the stand-in backend: tabs, update offer, expired login, login entry, device report. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        UserDefaults.getInstance().setValue("privateNotice", 1);
        UserDefaults.getInstance().setValue("notice", false);
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        DeviceBean.getInstance().setAccessToken(null);
        backend.stop();
    }

    private ActivityController<DoctorMainActivity> open() {
        return Robolectric.buildActivity(DoctorMainActivity.class, new Intent()).setup();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shows(View view, String text) {
        if (!view.isShown()) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void loggedOutMainShowsItsTabsAndTheStandInConfig() throws Exception {
        DoctorMainActivity main = open().get();
        View root = main.getWindow().getDecorView();
        await(() -> CurrentData.remoteConfig().get().setting.getWebsocket() != null
                && CurrentData.remoteConfig().get().setting.getWebsocket().equals(backend.wsUrl()));
        for (String tab : new String[]{"工作台", "来访", "数据", "我的"}) assertTrue(tab, shows(root, tab));
    }

    @Test
    public void offeredUpdateShowsVersionDialogWithoutCancelWhenForced() throws Exception {
        backend.setUpdate("2.0.0", "修复问题", true, backend.url() + "/oss/app.apk");
        open();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_version) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("v2.0.0", ((TextView) dialog.findViewById(R.id.tv_new_version)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void expiredLoginOnMainScreenTellsUserAndLogsOut() throws Exception {
        MemberBean member = new MemberBean();
        member.setAccessToken("stale-token");
        CurrentData.getInstance().saveMember(member);
        DeviceBean.getInstance().setAccessToken("stale-token");
        open();
        await(() -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CurrentData.getInstance().isLogin());
    }

    @Test
    public void loginFromLoggedOutWorkbenchOpensIdentitySelect() throws Exception {
        DoctorMainActivity main = open().get();
        View login = main.findViewById(R.id.tv_login);
        assertNotNull(login);
        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.zendemex.doctor.ui.login.BeforeLoginIdentitySelectActivity", next.getComponent().getClassName());
    }

    @Test
    public void goingToBackgroundReportsDeviceStatus() throws Exception {
        open().pause().stop();
        await(() -> backend.deviceReports().stream().anyMatch(r -> "1".equals(r.get("status"))));
    }
}
