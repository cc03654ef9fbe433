/*
 * Drives the account screens of the doctor app under Robolectric against the `backend` fixture
 * inherited from JobsTestBase, and checks what each screen leaves behind. Each test signs in,
 * either by mobile and role through login or by WX openId through wxLoginThenBindScreen. It then
 * clicks views on the opened screen and checks the activities started, the CurrentData user,
 * UserDefaults values, toasts, dialogs and the records the backend kept. Helpers build on each
 * other: wxLoginThenBindScreen yields a bind screen, sendCodeAndBind fills it with the SMS code
 * the backend recorded, and shownDialog waits for a dialog by title before its button is clicked.
 * Asynchronous results are awaited by polling with waitFor, and the logout test unregisters its
 * EventBus subscriber in finally so no listener outlives it.
 */
package com.zendemex.ws.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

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
import com.zendemex.ws.ui.work.JobsTestBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.card.factory.SchemeRouter;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Bind a phone, change it, confirm a PC login by QR, log out, ask for account cancellation, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobsTestBase {
    /** WX login of a member without a mobile, and the bind screen it opens. */
    private DoctorNewBindPhoneActivity wxLoginThenBindScreen(String openId) throws Exception {
        // These are the arguments loginByOpenId receives; the nick is the same for every openId,
        // so only the openId tells one WX member from another.
        Map<String, Object> params = new HashMap<>();
        params.put("openId", openId);
        params.put("nick", "微信用户");
        // runBlocking lets plain Java call the suspend API: the lambda gets the continuation c,
        // passes it as the last argument, and the call returns the ResponseBean once the coroutine
        // completes.
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByOpenId(params, c));
        // Saving the returned member makes it the current user, so the bind screen and the later
        // CurrentData assertions see this WX member, whose mobile is still empty.
        CurrentData.getInstance().saveMember(login.getData());
        // The extras type 0 and tag 0, plus a WxTransBean built from the openId, are what the bind
        // screen reads when it opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorNewBindPhoneActivity.class)
                .putExtra("type", 0).putExtra("tag", 0)
                .putExtra("wxTransBean", new WxTransBean("u" + openId, openId, "微信用户", 3, 0, "", 0));
        // start launches the activity from this intent, because Robolectric only records an intent
        // and never opens the screen it names.
        return start(DoctorNewBindPhoneActivity.class, intent);
    }

    /**
     * Types the mobile and asks for a code, then waits until the backend has one for that number.
     * It then types the real code, or one guaranteed to differ, and taps bind. It returns without
     * waiting for the bind answer, so each caller waits for the outcome it expects.
     */
    private void sendCodeAndBind(Activity screen, String mobile, boolean rightCode) throws Exception {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(mobile);
        screen.findViewById(R.id.btn_send_code).performClick();
        // The code is read only after it exists, since sending it is asynchronous and reading too
        // early would type null.
        waitFor("sms code", () -> backend.lastSmsCode(mobile) != null);
        ((EditText) screen.findViewById(R.id.et_code)).setText(rightCode ? backend.lastSmsCode(mobile) : wrongCode(mobile));
        screen.findViewById(R.id.btn_bind).performClick();
    }

    /**
     * The result never equals the last code sent. For example, a real code "482913" gives
     * "000000", and a real code "000000" gives "111111"; with no code recorded, the result is
     * "000000".
     */
    private String wrongCode(String mobile) {
        return "000000".equals(backend.lastSmsCode(mobile)) ? "111111" : "000000";
    }

    /**
     * Polls until the latest dialog is showing and its txt_title equals the given title, then
     * returns it. Matching the title keeps an earlier dialog that is still showing from being
     * taken for the expected one.
     */
    private static Dialog shownDialog(String title) throws InterruptedException {
        waitFor("dialog " + title, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null ? null : d.findViewById(R.id.txt_title);
            return d != null && d.isShowing() && t != null && title.contentEquals(t.getText());
        });
        // The dialog is fetched again because the lambda's local d is not visible outside it; once
        // the wait succeeds, the latest dialog is that one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void wxUserBindsSeededDoctorPhoneAndReachesMain() throws Exception {
        // This member binds a number the backend already holds with role 5. The test expects the
        // main screen, that number on the user, temp_roletype 5, and the bind screen closed.
        DoctorNewBindPhoneActivity screen = wxLoginThenBindScreen("oBind1");
        sendCodeAndBind(screen, "13800000002", true);
        started(screen, DoctorMainActivity.class);
        assertEquals("13800000002", CurrentData.user().getMemberBean().getMobile());
        // The default 0 makes a missing key fail the check instead of passing it by chance.
        assertEquals(5, UserDefaults.getInstance().getValue("temp_roletype", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bindChecks() throws Exception {
        // a wrong code binds nothing: the screen stays, the WX member still has no mobile
        DoctorNewBindPhoneActivity screen = wxLoginThenBindScreen("oBind2");
        sendCodeAndBind(screen, "13900000009", false);
        // The bind counts as answered once the backend holds no code for the number and the view
        // model has stopped loading. Only after that does "no activity started" mean the bind was
        // refused, not merely still running.
        waitFor("bind answered", () -> backend.lastSmsCode("13900000009") == null && Boolean.FALSE.equals(screen.mViewModel.getLoading().getValue()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The mobile stays the empty string that the WX login returned, which shows the failed
        // bind wrote nothing to the current user.
        assertEquals("", CurrentData.user().getMemberBean().getMobile());
        // a new number has no role yet: the identity H5 page
        DoctorNewBindPhoneActivity again = wxLoginThenBindScreen("oBind3");
        sendCodeAndBind(again, "13900000009", true);
        // The same number, bound with the right code, has no role at the backend, so the screen
        // opens WebActivity instead of the main screen.
        started(again, WebActivity.class);
        assertEquals("13900000009", CurrentData.user().getMemberBean().getMobile());
    }

    @Test
    public void settingsChangePhoneThenBindNewNumber() throws Exception {
        login("13800000001", 1);
        DoctorSettingActivity settings = start(DoctorSettingActivity.class, new Intent());
        settings.findViewById(R.id.item_bind_mobile).performClick();
        // The change-phone dialog must be confirmed before settings starts
        // DoctorChangePhoneActivity.
        shownDialog("更换已绑定的手机号？").findViewById(R.id.btn_right).performClick();
        Intent change = started(settings, DoctorChangePhoneActivity.class);
        // Settings passes the current mobile as the "number" extra, and that extra is where the
        // change screen sends its first code.
        assertEquals("13800000001", change.getStringExtra("number"));

        // The recorded intent is started by hand so the change screen receives exactly the extras
        // that settings built.
        DoctorChangePhoneActivity old = start(DoctorChangePhoneActivity.class, change);
        old.findViewById(R.id.btn_send_code).performClick();
        // The first code goes to the old number, which proves ownership before a new number can be
        // bound.
        waitFor("sms to the old number", () -> backend.lastSmsCode("13800000001") != null);
        ((EditText) old.findViewById(R.id.et_code)).setText(backend.lastSmsCode("13800000001"));
        old.findViewById(R.id.btn_bind).performClick();
        // A correct code for the old number leads on to the same bind screen the WX flow uses, so
        // sendCodeAndBind serves both.
        DoctorNewBindPhoneActivity screen = next(old, DoctorNewBindPhoneActivity.class);
        sendCodeAndBind(screen, "13900000010", true);
        started(screen, DoctorMainActivity.class);
        assertEquals("13900000010", CurrentData.user().getMemberBean().getMobile());
    }

    @Test
    public void changePhoneWrongCodeStays() throws Exception {
        login("13800000001", 1);
        // Builds the intent directly with the number and tag 1 extras, skipping the settings
        // dialog that the test above already covers.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorChangePhoneActivity.class).putExtra("number", "13800000001").putExtra("tag", 1);
        DoctorChangePhoneActivity old = start(DoctorChangePhoneActivity.class, intent);
        old.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms to the old number", () -> backend.lastSmsCode("13800000001") != null);
        ((EditText) old.findViewById(R.id.et_code)).setText(wrongCode("13800000001"));
        old.findViewById(R.id.btn_bind).performClick();
        // The view model's check flag turning false marks the refusal. Waiting for it first means
        // the checks that follow are not just seeing a request still in flight.
        waitFor("validate answered", () -> Boolean.FALSE.equals(old.mViewModel.getCheckMobileSuccess().getValue()));
        assertNull(shadowOf(old).getNextStartedActivity());
        assertFalse(old.isFinishing());
    }

    @Test
    public void qrRouteScanAndConfirmPcLogin() throws Exception {
        login("13800000001", 1);
        // Granting these permissions up front keeps ScanActivity off the denial path, which is
        // tested separately below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DoctorSettingActivity top = start(DoctorSettingActivity.class, new Intent());
        // The scheme link is opened through SchemeRouter from a running activity, the same way an
        // incoming link would open it, and it leads to CounselorCheckInActivity.
        SchemeRouter.getInstance().open(top, "zdhealth://record/to_save");
        CounselorCheckInActivity check = next(top, CounselorCheckInActivity.class);
        check.findViewById(R.id.btn_scan).performClick();
        ScanActivity scan = next(check, ScanActivity.class);
        // Calling the decoder callback directly skips the camera. The code parameter pc42 in the
        // URL is what the backend later ties to a member.
        scan.onScanQRCodeSuccess("https://pc.example/login?code=pc42");
        SureWebLoginActivity confirm = next(scan, SureWebLoginActivity.class);
        confirm.findViewById(R.id.btn_scan).performClick();
        toast("登录成功,请确认");
        // The backend records which member confirmed the pc42 login; "1001" is the id the test
        // expects for the account logged in with login("13800000001", 1).
        assertEquals("1001", backend.qrLoginMember("pc42"));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void scanWithoutCameraPermissionToastsAndCloses() throws Exception {
        ScanActivity scan = start(ScanActivity.class, new Intent());
        // The first entry of the requested set is CAMERA; the same array is passed back so the
        // grant results line up with it.
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        // Three denials are returned, one for each result slot, so the screen's toast and its
        // finish come from its denial branch.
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

    @Test
    public void logoutClearsUserAndOpensMainLoggedOut() throws Exception {
        login("13800000002", 5);
        // The token is read before logout because CurrentData is cleared afterwards, and the token
        // is what identifies the server session.
        String token = CurrentData.user().getMemberBean().getAccessToken();
        LoginStates events = new LoginStates();
        // The subscriber is registered before the click so the event posted during logout is
        // captured.
        EventBus.getDefault().register(events);
        try {
            DoctorSettingActivity settings = start(DoctorSettingActivity.class, new Intent());
            settings.findViewById(R.id.btn_login_out).performClick();
            shownDialog("确定退出登录？").findViewById(R.id.btn_right).performClick();
            started(settings, DoctorMainActivity.class);
            assertFalse(CurrentData.getInstance().isLogin());
            assertTrue(settings.isFinishing());
            // Exactly one event with state 1 is expected; a second post or a different state fails
            // this.
            assertEquals(java.util.Collections.singletonList(1), events.states);
            // Ending the server session may finish after the local logout, so it is waited for
            // last.
            waitFor("server session ended", () -> !backend.loggedIn(token));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void cancelAccountRequestShowsDoneDialog() throws Exception {
        login("13800000001", 1);
        DoctorSettingActivity settings = start(DoctorSettingActivity.class, new Intent());
        settings.findViewById(R.id.item_cancel_account).performClick();
        DoctorCancelAccountActivity cancel = next(settings, DoctorCancelAccountActivity.class);
        cancel.findViewById(R.id.btn_sure).performClick();
        // The cancellation request is asynchronous; the wait ends once any dialog exists, and the
        // title check below then confirms it is the done dialog.
        waitFor("done dialog", () -> dialog() != null);
        // A cancellation request is stored as a single feedback record whose content is the fixed
        // request text.
        assertEquals(1, backend.feedbacks().size());
        assertEquals("申请注销账号", backend.feedbacks().get(0).get("content"));
        assertEquals("申请成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }
}
