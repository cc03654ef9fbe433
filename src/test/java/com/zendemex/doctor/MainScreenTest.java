/*
 * Each test opens DoctorMainActivity, the way the launcher does, on top of JobsTestBase. The tests
 * check the logged-out tabs and that remote config loads from the backend. They also cover the
 * forced update dialog, logout on an expired token, and the login entry. Scheme routes must pick
 * tabs for each role, and going to the background must send a device report. Helpers from the base
 * class drive all of this: start, login, waitFor, find, toast and started.
 */
package com.zendemex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dubmic.basic.bean.DeviceBean;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.health_ui.tab.bottom.RainTabBottomLayout;
import com.zendemex.doctor.ui.login.BeforeLoginIdentitySelectActivity;
import com.zendemex.doctor.ui.message.list.MessageActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.card.factory.SchemeRouter;

/** The main screen as the launcher opens it, against the stand-in backend: tabs, update offer, expired login, login entry, device report. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends JobsTestBase {
    public MainScreenTest() {
        // Set in the constructor, so the value holds before any @Before method of the base class
        // runs.
        whole = true;
    }

    private DoctorMainActivity open() {
        // An empty intent, so the screen opens with no extras, as from the launcher.
        return start(DoctorMainActivity.class, new Intent());
    }

    @Test
    public void loggedOutMainShowsItsTabsAndTheStandInConfig() throws Exception {
        DoctorMainActivity main = open();
        View root = main.getWindow().getDecorView();
        // Waits for the config to load, shown by its websocket address matching the backend's.
        waitFor("the stand-in's config", () -> CurrentData.remoteConfig().get().setting.getWebsocket() != null
                && CurrentData.remoteConfig().get().setting.getWebsocket().equals(backend.wsUrl()));
        // The tab name is the assertion message, so a failure names the missing tab.
        for (String tab : new String[]{"工作台", "来访", "数据", "我的"}) assertNotNull(tab, find(root, tab));
    }

    @Test
    public void offeredUpdateShowsVersionDialogWithoutCancelWhenForced() throws Exception {
        // The last argument marks the update as forced.
        backend.setUpdate("2.0.0", "修复问题", true, backend.url() + "/oss/app.apk");
        open();
        waitFor("update offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_version) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The version is shown with a leading "v".
        assertEquals("v2.0.0", ((TextView) dialog.findViewById(R.id.tv_new_version)).getText().toString());
        // A forced update hides the cancel button and cannot be dismissed.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void expiredLoginOnMainScreenTellsUserAndLogsOut() throws Exception {
        MemberBean member = new MemberBean();
        member.setAccessToken("stale-token");
        // The stale token is put both in CurrentData and in DeviceBean.
        CurrentData.getInstance().saveMember(member);
        DeviceBean.getInstance().setAccessToken("stale-token");
        open();
        // The user is told the login has expired, and the login state is cleared.
        toast("登录失效，请重新登录");
        assertFalse(CurrentData.getInstance().isLogin());
    }

    @Test
    public void loginFromLoggedOutWorkbenchOpensIdentitySelect() throws Exception {
        DoctorMainActivity main = open();
        View login = main.findViewById(R.id.tv_login);
        assertNotNull(login);
        login.performClick();
        // Idling the main looper lets the work posted by the click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        started(main, BeforeLoginIdentitySelectActivity.class);
    }

    private static void route(DoctorMainActivity main, String path, String tab) {
        SchemeRouter.getInstance().open(main, "zdhealth://" + path);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tab, ((RainTabBottomLayout) main.findViewById(R.id.tab_view)).getCurrentTabInfo().name);
    }

    // /home, /msg and /my from the main screen, a consultant's and a doctor's (whose messages are a page of their own)
    @Test
    public void routesSelectTheirTabs() throws Exception {
        login("13800000001", 1);
        DoctorMainActivity main = open();
        route(main, "my", "我的");
        route(main, "msg", "消息");
        route(main, "home", "工作台");
        // loginAsDoctor hands back a new main screen, and the routes are checked again on that
        // one.
        main = loginAsDoctor();
        route(main, "my", "我的");
        route(main, "home", "工作台");
        // Clearing earlier starts means started checks only what the msg route opens.
        shadowOf(main).clearNextStartedActivities();
        // For a doctor, msg opens MessageActivity instead of switching tabs.
        SchemeRouter.getInstance().open(main, "zdhealth://msg");
        started(main, MessageActivity.class);
    }

    // A listener (role 2), for whom no tabs are set up yet, still gets the main screen
    @Test
    public void listenerMainScreenOpensWithoutTabs() throws Exception {
        login("13800000001", 2);
        DoctorMainActivity main = open();
        // No workbench tab can be found for role 2.
        assertNull(find(main.getWindow().getDecorView(), "工作台"));
    }

    @Test
    public void goingToBackgroundReportsDeviceStatus() throws Exception {
        // pause then stop puts the activity in the background.
        Robolectric.buildActivity(DoctorMainActivity.class, new Intent()).setup().pause().stop();
        // Waits for the backend to receive a device report whose status is "1".
        waitFor("device report", () -> backend.deviceReports().stream().anyMatch(r -> "1".equals(r.get("status"))));
    }
}
