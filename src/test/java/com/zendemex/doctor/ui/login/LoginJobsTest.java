package com.zendemex.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dubmic.basic.cache.UserDefaults;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.wxapi.WXEntryActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Login by identity / hotline, by phone + SMS code and by WeChat, from the route the app opens, through the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends JobsTestBase {
    /**
     * Compared with the class name of the component in the intent started after a successful SMS
     * login.
     */
    private static final String MAIN_PAGE = "com.zendemex.ws.ui.DoctorMainActivity";
    /**
     * Robolectric's application, whose shadow grants and denies permissions and records activities
     * started through the application context, such as WeChat's auth intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last click time per view in wall-clock milliseconds, read and written only by click; JUnit
     * makes a new instance per test, so every test starts with an empty map.
     */
    private final Map<View, Long> lastClicks = new HashMap<>();

    /** zdhealth://login through the router, from a page of the app as it opens it: the identity page. */
    private Activity openIdentityPage() throws InterruptedException {
        // A bare Activity with an empty intent hosts the route, and the route helper must land on
        // BeforeLoginIdentitySelectActivity rather than on a login form.
        return route(start(Activity.class, new Intent()), "zdhealth://login", BeforeLoginIdentitySelectActivity.class);
    }

    /** Picks an identity on the identity page and opens the login page it starts. */
    private HealthLoginActivity pickIdentity(int entry, int role) throws InterruptedException {
        // A fresh identity page is opened on each call, so one test can pick several identities in
        // a row.
        Activity identity = openIdentityPage();
        identity.findViewById(entry).performClick();
        // The identity page stores the picked role under sp_before_login_roletype before it starts
        // the login page; 0 is the default when nothing was stored, so a missing write fails for
        // any non-zero role.
        assertEquals(role, UserDefaults.getInstance().getValue("sp_before_login_roletype", 0));
        return next(identity, HealthLoginActivity.class);
    }

    /**
     * setText still fires text watchers, but no focus or key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A click at least a second after the last one on that view (the pages' buttons ignore quicker repeats, by wall clock). */
    private void click(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        Long last = lastClicks.get(view);
        // Example: a second click 300 ms after the first sleeps 800 ms, so 1100 ms separate the
        // two; a view never clicked before is clicked at once.
        if (last != null && System.currentTimeMillis() - last < 1100) Thread.sleep(1100 - (System.currentTimeMillis() - last));
        view.performClick();
        // Stored after the click, so the next gap is measured from when this click happened.
        lastClicks.put(view, System.currentTimeMillis());
        // Idling runs the work the click queued on the main looper, so the toast or started
        // activity exists when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void identityPageSavesRoleAndHotlineNeedsCallPermission() throws Exception {
        // The consult entry stores role 1 and the already-settled entry role 7.
        pickIdentity(R.id.ll_consult, 1);
        pickIdentity(R.id.ll_already_login, 7);

        Activity identity = openIdentityPage();
        // Denied first, so the hotline click has to request CALL_PHONE instead of dialing.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        click(identity, R.id.fl_call);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(identity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(identity).getNextStartedActivity(); // the system's permission dialog
        // Hands the denial back as the system would; the page answers with a toast saying the call
        // permission is missing and starts no call.
        identity.onRequestPermissionsResult(12, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("缺少打电话权限", ShadowToast.getTextOfLatestToast());
        // Null here proves nothing followed the denial, because the permission dialog's intent was
        // already taken off the queue above.
        assertNull(shadowOf(identity).getNextStartedActivity());

        // Once granted, the same click dials the hotline number directly with ACTION_CALL.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(identity, R.id.fl_call);
        Intent call = shadowOf(identity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void doctorLogsInWithSmsCodeAndOpensMainPage() throws Exception {
        // Role 5 comes from the doctor entry; after login the same value is expected under
        // temp_roletype.
        HealthLoginActivity login = pickIdentity(R.id.ll_doctor, 5);
        Robolectric.buildActivity(HealthLoginActivity.class, login.getIntent()).setup().destroy(); // a second login page, closed: this one still gets the login event
        type(login, R.id.et_phone, "13800000002");
        // The agreement box must be ticked before a code can be requested, as the countdown test
        // shows through its toast.
        click(login, R.id.cb_agreement);
        // The stand-in runs in http (debug) mode, where the page only starts the countdown; the SMS goes out
        // through the view model's call that https mode makes.
        click(login, R.id.tv_get_code);
        // Null proves the get-code click alone sent nothing to the backend.
        assertNull(backend.lastSmsCode("13800000002"));
        login.mViewModel.sendSms("13800000002", "1");
        // The code reaches the backend asynchronously, so the test polls for it instead of reading
        // it at once.
        waitFor("sms code", () -> backend.lastSmsCode("13800000002") != null);

        // Types the exact code the backend recorded, so the login passes only if the page forwards
        // it unchanged.
        type(login, R.id.et_code, backend.lastSmsCode("13800000002"));
        click(login, R.id.tv_login);
        // The login page finishing signals that the login reply arrived; waitFor polls because the
        // reply comes asynchronously.
        waitFor("logged in", login::isFinishing);
        assertEquals(MAIN_PAGE, shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After login CurrentData reports a logged-in user and the picked role has been copied to
        // temp_roletype.
        assertTrue(CurrentData.getInstance().isLogin());
        assertEquals(5, UserDefaults.getInstance().getValue("temp_roletype", 0));
    }

    @Test
    public void smsLoginChecksCountdownAndNotSettled() throws Exception {
        // The already-settled entry (role 7) is picked so that the final login reaches the
        // not-yet-settled branch.
        HealthLoginActivity login = pickIdentity(R.id.ll_already_login, 7);
        TextView getCode = login.findViewById(R.id.tv_get_code);
        // The toasts show the order of checks: the agreement before a code is sent, then for login
        // an empty phone, a malformed phone and an empty code.
        click(login, R.id.tv_get_code);
        assertEquals("请同意服务条款", ShadowToast.getTextOfLatestToast());
        click(login, R.id.tv_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // 2380000000 has ten digits and does not start with 1, so it is rejected as malformed,
        // while 13900000009 passes.
        type(login, R.id.et_phone, "2380000000");
        click(login, R.id.tv_login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "13900000009");
        click(login, R.id.tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        click(login, R.id.cb_agreement);
        click(login, R.id.tv_get_code);
        // Requesting a code starts the counter at 60 seconds and disables the button while it
        // runs.
        assertEquals("重新发送60s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        // 61 seconds of looper time let every tick and the final reset run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // A new account (no role yet) that chose "already settled" is told to settle first.
        login.mViewModel.sendSms("13900000009", "1");
        waitFor("sms code", () -> backend.lastSmsCode("13900000009") != null);
        type(login, R.id.et_code, backend.lastSmsCode("13900000009"));
        click(login, R.id.tv_login);
        // The page finishes on this branch too; only the toast tells it apart from a normal login.
        waitFor("logged in", login::isFinishing);
        assertEquals("您还未入驻，请返回上一页进行入驻后再登录", ShadowToast.getTextOfLatestToast());
    }

    /** Makes WeChat (com.tencent.mm, with its signature the SDK checks) installed, at the given open-SDK version. */
    private void installWeChat(int sdkVersion) throws Exception {
        // Reads the expected signature string from the SDK class by reflection, so the fake
        // package passes the SDK's signature check without the value being copied into the test.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        // The SDK reads the installed WeChat's open-SDK version from this meta-data key; a value
        // below MIN_SDK_INT makes the login page report that WeChat is too old.
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", sdkVersion);
        // Registers the package with Robolectric's package manager so that queries for installed
        // apps find it.
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** WeChat's answer to the auth request, as the SDK delivers it to the app's WXEntryActivity. */
    private Intent weChatAnswer(String code) throws Exception {
        // errCode 0 marks the auth as successful, and code is the auth code the app then uses to
        // log in.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        Bundle extras = new Bundle();
        // Writes the response fields into the extras that the entry activity parses.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        byte[] checksum = com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm");
        // The content, SDK version and package put into these extras are the same three values
        // passed to the SDK call above, so changing one means changing both places.
        return new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum", checksum)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_wxapi_command_type", 1);
    }

    @Test
    public void weChatLoginWithoutPhoneOpensBindPage() throws Exception {
        HealthLoginActivity login = pickIdentity(R.id.ll_doctor, 5);
        click(login, R.id.cb_agreement);
        // Installed at the SDK's own version, so the version check passes.
        installWeChat(com.tencent.mm.opensdk.constants.Build.SDK_INT);
        click(login, R.id.iv_wx_login);
        // The auth request goes out through the application, so it is read from the application's
        // shadow, and its target package shows it was aimed at WeChat.
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertNotNull(auth);
        assertEquals("com.tencent.mm", auth.getComponent().getPackageName());

        // Delivering the answer to WXEntryActivity completes the login; for a WeChat account with
        // no phone the login page starts the bind-phone page with a wxTransBean extra.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-code-1")).setup();
        Intent bind = started(login, DoctorNewBindPhoneActivity.class);
        assertNotNull(bind.getParcelableExtra("wxTransBean"));
        assertTrue(CurrentData.getInstance().isLogin());
    }

    @Test
    public void weChatLoginChecksInstalledVersionAndFailure() throws Exception {
        HealthLoginActivity login = pickIdentity(R.id.ll_doctor, 5);
        click(login, R.id.cb_agreement);
        // With no WeChat package installed, the click only shows a toast saying WeChat is not
        // installed.
        click(login, R.id.iv_wx_login);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // One below MIN_SDK_INT gives the toast saying the version is too low.
        installWeChat(com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT - 1);
        click(login, R.id.iv_wx_login);
        assertEquals("微信版本太低", ShadowToast.getTextOfLatestToast());

        // With the backend stopped, the login call that follows WeChat's answer fails, and a toast
        // suggests trying another login method.
        backend.stop();
        Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer("wx-code-2")).setup();
        toast("登录失败，试试其他方式登录");
    }
}
