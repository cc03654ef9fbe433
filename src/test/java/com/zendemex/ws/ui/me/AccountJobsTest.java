package com.zendemex.ws.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.bean.WxTransBean;
import com.zendemex.doctor.bean.event.LoginStateEvent;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.doctor.ui.login.DoctorChangePhoneActivity;
import com.zendemex.doctor.ui.login.DoctorNewBindPhoneActivity;
import com.zendemex.doctor.ui.me.CounselorCheckInActivity;
import com.zendemex.doctor.ui.me.ScanActivity;
import com.zendemex.doctor.ui.me.SureWebLoginActivity;
import com.zendemex.ws.ui.DoctorMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.card.factory.SchemeRouter;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;

/** Jobs 9-13: bind a phone, change it, confirm a PC login by QR, log out, ask for account cancellation, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        CurrentData.getInstance().clear();
        backend.stop();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
        }
    }

    /** The SMS login of job 6: a code from the backend, then /user/login/mobile; the member is kept as the app keeps it. */
    private MemberBean smsLogin(String mobile) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("country", "86");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode(mobile));
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(login.getData());
        return login.getData();
    }

    /** WX login (job 8) of a member without a mobile, and the bind screen it opens. */
    private DoctorNewBindPhoneActivity wxLoginThenBindScreen(String openId) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("openId", openId);
        params.put("nick", "微信用户");
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByOpenId(params, c));
        CurrentData.getInstance().saveMember(login.getData());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorNewBindPhoneActivity.class)
                .putExtra("type", 0).putExtra("tag", 0)
                .putExtra("wxTransBean", new WxTransBean("u" + openId, openId, "微信用户", 3, 0, "", 0));
        return Robolectric.buildActivity(DoctorNewBindPhoneActivity.class, intent).setup().get();
    }

    private void sendCodeAndBind(Activity screen, String mobile, boolean rightCode) throws Exception {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(mobile);
        screen.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms code", () -> backend.lastSmsCode(mobile) != null);
        ((EditText) screen.findViewById(R.id.et_code)).setText(rightCode ? backend.lastSmsCode(mobile) : wrongCode(mobile));
        screen.findViewById(R.id.btn_bind).performClick();
    }

    private String wrongCode(String mobile) {
        return "000000".equals(backend.lastSmsCode(mobile)) ? "111111" : "000000";
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("next screen of " + activity.getClass().getSimpleName(), () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static Dialog shownDialog(String title) throws InterruptedException {
        waitFor("dialog " + title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.txt_title);
            return d != null && d.isShowing() && t != null && title.contentEquals(t.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    // job 9
    @Test
    public void wxUserBindsSeededDoctorPhoneAndReachesMain() throws Exception {
        DoctorNewBindPhoneActivity screen = wxLoginThenBindScreen("oBind1");
        sendCodeAndBind(screen, "13800000002", true);
        Intent next = nextStarted(screen);
        assertEquals(DoctorMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000002", CurrentData.user().getMemberBean().getMobile());
        assertEquals(5, UserDefaults.getInstance().getValue("temp_roletype", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindChecks() throws Exception {
        // a wrong code binds nothing: the screen stays, the WX member still has no mobile
        DoctorNewBindPhoneActivity screen = wxLoginThenBindScreen("oBind2");
        sendCodeAndBind(screen, "13900000009", false);
        waitFor("bind answered", () -> backend.lastSmsCode("13900000009") == null && Boolean.FALSE.equals(screen.mViewModel.getLoading().getValue()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("", CurrentData.user().getMemberBean().getMobile());
        // a new number has no role yet: the identity H5 page
        DoctorNewBindPhoneActivity again = wxLoginThenBindScreen("oBind3");
        sendCodeAndBind(again, "13900000009", true);
        assertEquals(WebActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("13900000009", CurrentData.user().getMemberBean().getMobile());
    }

    // job 10
    @Test
    public void settingsChangePhoneThenBindNewNumber() throws Exception {
        smsLogin("13800000001");
        DoctorSettingActivity settings = Robolectric.buildActivity(DoctorSettingActivity.class).setup().get();
        settings.findViewById(R.id.item_bind_mobile).performClick();
        shownDialog("更换已绑定的手机号？").findViewById(R.id.btn_right).performClick();
        Intent change = nextStarted(settings);
        assertEquals(DoctorChangePhoneActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("13800000001", change.getStringExtra("number"));

        DoctorChangePhoneActivity old = Robolectric.buildActivity(DoctorChangePhoneActivity.class, change).setup().get();
        old.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms to the old number", () -> backend.lastSmsCode("13800000001") != null);
        ((EditText) old.findViewById(R.id.et_code)).setText(backend.lastSmsCode("13800000001"));
        old.findViewById(R.id.btn_bind).performClick();
        Intent bind = nextStarted(old);
        assertEquals(DoctorNewBindPhoneActivity.class.getName(), bind.getComponent().getClassName());

        DoctorNewBindPhoneActivity screen = Robolectric.buildActivity(DoctorNewBindPhoneActivity.class, bind).setup().get();
        sendCodeAndBind(screen, "13900000010", true);
        assertEquals(DoctorMainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("13900000010", CurrentData.user().getMemberBean().getMobile());
    }

    @Test
    public void changePhoneWrongCodeStays() throws Exception {
        smsLogin("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorChangePhoneActivity.class).putExtra("number", "13800000001").putExtra("tag", 1);
        DoctorChangePhoneActivity old = Robolectric.buildActivity(DoctorChangePhoneActivity.class, intent).setup().get();
        old.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms to the old number", () -> backend.lastSmsCode("13800000001") != null);
        ((EditText) old.findViewById(R.id.et_code)).setText(wrongCode("13800000001"));
        old.findViewById(R.id.btn_bind).performClick();
        waitFor("validate answered", () -> Boolean.FALSE.equals(old.mViewModel.getCheckMobileSuccess().getValue()));
        assertNull(shadowOf(old).getNextStartedActivity());
        assertFalse(old.isFinishing());
    }

    // job 11
    @Test
    public void qrRouteScanAndConfirmPcLogin() throws Exception {
        smsLogin("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DoctorSettingActivity top = Robolectric.buildActivity(DoctorSettingActivity.class).setup().get();
        SchemeRouter.getInstance().open(top, "zdhealth://record/to_save");
        Intent checkIn = nextStarted(top);
        assertEquals(CounselorCheckInActivity.class.getName(), checkIn.getComponent().getClassName());

        CounselorCheckInActivity check = Robolectric.buildActivity(CounselorCheckInActivity.class, checkIn).setup().get();
        check.findViewById(R.id.btn_scan).performClick();
        Intent scanIntent = nextStarted(check);
        assertEquals(ScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        scan.onScanQRCodeSuccess("https://pc.example/login?code=pc42");
        Intent sure = nextStarted(scan);
        assertEquals(SureWebLoginActivity.class.getName(), sure.getComponent().getClassName());

        SureWebLoginActivity confirm = Robolectric.buildActivity(SureWebLoginActivity.class, sure).setup().get();
        confirm.findViewById(R.id.btn_scan).performClick();
        waitFor("toast", () -> "登录成功,请确认".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", backend.qrLoginMember("pc42"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void scanWithoutCameraPermissionToastsAndCloses() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        scan.onRequestPermissionsResult(ScanActivity.REQUEST_CODE_PERMISSIONS, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("缺少必要权限，扫码功能无法使用", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    public static class LoginStates {
        final List<Integer> states = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(LoginStateEvent event) {
            states.add(event.state);
        }
    }

    // job 12
    @Test
    public void logoutClearsUserAndOpensMainLoggedOut() throws Exception {
        String token = smsLogin("13800000002").getAccessToken();
        LoginStates events = new LoginStates();
        EventBus.getDefault().register(events);
        try {
            DoctorSettingActivity settings = Robolectric.buildActivity(DoctorSettingActivity.class).setup().get();
            settings.findViewById(R.id.btn_login_out).performClick();
            shownDialog("确定退出登录？").findViewById(R.id.btn_right).performClick();
            Intent next = nextStarted(settings);
            assertEquals(DoctorMainActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(CurrentData.getInstance().isLogin());
            assertTrue(settings.isFinishing());
            assertEquals(java.util.Collections.singletonList(1), events.states);
            waitFor("server session ended", () -> !backend.loggedIn(token));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    // job 13
    @Test
    public void cancelAccountRequestShowsDoneDialog() throws Exception {
        smsLogin("13800000001");
        DoctorSettingActivity settings = Robolectric.buildActivity(DoctorSettingActivity.class).setup().get();
        settings.findViewById(R.id.item_cancel_account).performClick();
        Intent next = nextStarted(settings);
        assertEquals(DoctorCancelAccountActivity.class.getName(), next.getComponent().getClassName());

        DoctorCancelAccountActivity cancel = Robolectric.buildActivity(DoctorCancelAccountActivity.class, next).setup().get();
        cancel.findViewById(R.id.btn_sure).performClick();
        waitFor("done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, backend.feedbacks().size());
        assertEquals("申请注销账号", backend.feedbacks().get(0).get("content"));
        assertEquals("申请成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }
}
