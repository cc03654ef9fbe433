/*
 * Robolectric tests that drive the doctor's settings screens against the shared test backend from
 * JobsTestBase, signed in with one doctor account. Each test starts an activity and clicks rows by
 * text or id. It then checks the Intent that was started, the dialog or toast shown, files on
 * disk, or what the backend recorded. The constructor sets the inherited whole flag, and the
 * @Before method empties FileProvider's static path cache before logging in, so every test starts
 * from the same session. Small helpers reach the settings hub through the main screen, find an
 * EditText inside a dialog, and turn a started Intent into a string that can be compared.
 */
package com.zendemex.ws.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.internal.InternalUploadTask;
import com.dubmic.basic.http.net.ConfigConstant;
import com.dubmic.basic.http.oss.OssBean;
import com.zendemex.base.activity.LocalConfigActivity;
import com.zendemex.base.view.CommonSettingItemView;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.WXEntryEvent;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.doctor.ui.login.DoctorChangePhoneActivity;
import com.zendemex.doctor.ui.me.BindZbfActivity;
import com.zendemex.doctor.ui.me.CustomerActivity;
import com.zendemex.doctor.ui.me.FeedBackActivity;
import com.zendemex.doctor.ui.me.SettingActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The update from settings, the settings hub and its rows, notification settings, clearing the cache, the older settings screen, the hidden config screen, feedback, customer service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobsTestBase {
    public SettingsJobsTest() {
        // Set in the constructor so the flag is already in place when JobsTestBase and the @Before
        // method run.
        whole = true;
    }

    @Before
    public void doctorLogsIn() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache"); // static: it keeps the folders of the test that used it first
        // sCache is a private static field of FileProvider, so reflection has to open it;
        // get(null) then reads it without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        login("13800000002", 5);
    }

    private DoctorSettingActivity settingsFromMe() throws InterruptedException {
        // Uses the same point extra of 3 as the hidden-config test, then taps the row whose text
        // is 设置 and returns the settings activity that this tap starts.
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent().putExtra("point", 3));
        tap(main, "设置");
        return next(main, DoctorSettingActivity.class);
    }

    private static EditText firstEditText(View view) {
        // Depth-first search in child order that returns the first EditText found. It returns the
        // view itself if it matches, and null when nothing under it matches.
        if (view instanceof EditText) return (EditText) view;
        // The instanceof test is part of the loop condition, so a leaf that is not an EditText
        // ends the loop at once and its branch yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static String opened(Activity from, int row) {
        // Each call uses up one started Intent. The row must start an activity, or next is null
        // and the test fails with an exception.
        from.findViewById(row).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only web pages carry a url extra, so only they get their title appended: a WebActivity
        // opened with title 关于我们 gives its class name, a space, then 关于我们.
        return next.getComponent().getClassName() + (next.hasExtra("url") ? " " + next.getStringExtra("title") : "");
    }

    @Test
    public void settingsHubOpensEachRow() throws Exception {
        DoctorSettingActivity hub = settingsFromMe();
        // Every row label must be visible before any row is clicked, so a row that is hidden or
        // renamed fails here.
        for (String row : new String[]{"编辑个人资料", "推送管理", "手机号", "客服帮助", "关于我们", "用户使用协议", "隐私协议", "签章图片", "清除本地缓存", "检查版本", "注销账号"}) {
            shown(hub, row);
        }
        assertEquals(PushManageActivity.class.getName(), opened(hub, R.id.item_push));
        assertEquals(EditInfoActivity.class.getName(), opened(hub, R.id.item_edit));
        assertEquals(WebActivity.class.getName() + " 客服帮助", opened(hub, R.id.item_kefu_help));
        assertEquals(WebActivity.class.getName() + " 关于我们", opened(hub, R.id.item_about_us));
        assertEquals(WebActivity.class.getName() + " 用户使用协议", opened(hub, R.id.item_user_xy));
        assertEquals(WebActivity.class.getName() + " 隐私协议", opened(hub, R.id.item_private_xy));
        assertEquals(DoctorCancelAccountActivity.class.getName(), opened(hub, R.id.item_cancel_account));
        // The phone row opens a confirmation dialog instead of an activity, so opened cannot be
        // used for it.
        hub.findViewById(R.id.item_bind_mobile).performClick();
        // btn_right is the confirming button; only after it is pressed does the phone-change
        // screen start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(DoctorChangePhoneActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Only the prefix 当前版本： is checked, so the test does not depend on the build's version
        // name.
        assertTrue(((CommonSettingItemView) hub.findViewById(R.id.item_check_version)).getSubTitle().startsWith("当前版本："));
    }

    // The update from settings downloads, then asks the system to install it through the app's FileProvider
    @Test
    public void updateFromSettingsDownloadsAndOpensInstaller() throws Exception {
        DoctorSettingActivity hub = settingsFromMe();
        // Four bytes are written so the length check at the end can tell that the installer
        // received this exact file.
        File apk = new File(hub.getCacheDir(), "app.apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        // The trampoline scheduler runs the upload on the calling thread, so blockingFirst returns
        // the stored file's link right away.
        OssBean oss = HttpTool.just(Schedulers.trampoline(), new InternalUploadTask("7", apk)).blockingFirst().data().getData();
        // The backend will offer version 2.0.0 with this link as its download address.
        backend.setUpdate("2.0.0", "修复问题", false, oss.getLinkUrl());
        tap(hub, "检查版本");
        // The offer dialog appears only after the version check comes back, so the test waits for
        // its title text.
        waitFor("update offer", () -> dialog() != null && find(dialog(), "发现新版本 v2.0.0") != null);
        tap(dialog(), "更新");
        Intent install = started(hub);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The URI authority is the package name plus .file.provider, so the installer reads the
        // file through the app's own provider.
        assertEquals(hub.getPackageName() + ".file.provider", install.getData().getAuthority());
        // The download is saved under the external apk folder with the name in the URI's last
        // segment, and it must hold the 4 uploaded bytes.
        assertEquals(4, new File(hub.getExternalFilesDir("apk"), install.getData().getLastPathSegment()).length());
    }

    @Test
    public void pushManageOpensSystemNotificationSettings() throws Exception {
        DoctorSettingActivity hub = settingsFromMe();
        hub.findViewById(R.id.item_push).performClick();
        PushManageActivity push = next(hub, PushManageActivity.class);
        // The status text 去关闭 is what the screen shows while the app counts notifications as
        // switched on.
        assertEquals("去关闭", ((TextView) push.findViewById(R.id.tv_open_status)).getText().toString());
        push.findViewById(R.id.ll_open).performClick();
        Intent system = shadowOf(push).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        // The system settings are opened at this app's details page through a package: URI.
        assertEquals("package:" + push.getPackageName(), system.getData().toString());
    }

    @Test
    public void clearCacheEmptiesCacheDirAndWebCaches() throws Exception {
        DoctorSettingActivity hub = settingsFromMe();
        File cached = new File(hub.getExternalCacheDir(), "pics/a.jpg");
        // mkdirs returns false if the folder already exists, so this assertion also requires a
        // fresh external cache.
        assertTrue(cached.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // Mode 0 is MODE_PRIVATE. It creates an empty file in the internal files folder under the
        // name the cache clearing is expected to remove.
        hub.openFileOutput("webviewCache.db", 0).close();
        hub.findViewById(R.id.item_clear_cache).performClick();
        waitFor("cleared", () -> {
            // The latest dialog can still be null, or an earlier dialog, while clearing runs, so
            // both the dialog and its tips view are checked before the text.
            Dialog d = ShadowDialog.getLatestDialog();
            TextView tips = d == null ? null : d.findViewById(com.zendemex.base.R.id.tv_tips);
            return tips != null && "已清理".contentEquals(tips.getText());
        });
        assertFalse(cached.exists());
        // Clearing must reach both the external cache folder and this database file in the
        // internal files folder.
        assertFalse(hub.getFileStreamPath("webviewCache.db").exists());
    }

    @Test
    public void olderSettingsBindsWeChatAndOpensAlipayAndAgreements() throws Exception {
        // The older screen is started directly, because the settings hub above does not lead to
        // it.
        SettingActivity old = start(SettingActivity.class, new Intent());
        CommonSettingItemView wx = old.findViewById(R.id.item_bind_wx);
        // Before the bind event is posted, the row must first read 去绑定 (not bound) once the
        // account has been read.
        waitFor("wx unbound", () -> "去绑定".equals(wx.getSubTitle()));
        // Posting this event on the default bus is what makes the row change to bound. The code
        // value is then handed to the backend.
        EventBus.getDefault().post(new WXEntryEvent(100, "wxcode2"));
        waitFor("wx bound", () -> "已绑定".equals(wx.getSubTitle()));
        // Clicking a row that is already bound asks to unbind, and btn_right confirms that.
        old.findViewById(R.id.item_bind_wx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor("wx unbound again", () -> "去绑定".equals(wx.getSubTitle()));
        old.findViewById(R.id.item_bind_zfb).performClick();
        assertEquals(BindZbfActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        assertEquals(WebActivity.class.getName() + " 用户使用协议", opened(old, R.id.item_bind_user_xy));
        assertEquals(8 /* GONE: not a debug build */, old.findViewById(R.id.item_show_debug_mode).getVisibility());
    }

    // The code stays secret, so the test begins behind the check
    @Test
    public void hiddenConfigRefusesWrongCodeAndSetsHostBehindIt() throws Exception {
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent().putExtra("point", 3));
        // The hidden code dialog opens only after six clicks on the bottom area; with fewer clicks
        // the cast below fails on a null or different dialog.
        for (int i = 0; i < 6; i++) main.findViewById(R.id.ll_bottom).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The code field is created in code without a known id, so it is found by walking the
        // dialog's view tree.
        EditText code = firstEditText(ask.getWindow().getDecorView());
        code.setText("abcdef");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is run until idle so the refusal toast is posted before the assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("输入暗号"));
        // A wrong code must not start any screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The config screen is started directly, because reaching it through the dialog would need
        // the real code.
        LocalConfigActivity config = start(LocalConfigActivity.class, new Intent());
        // The form is read by child position: child 1 is the host field and child 2 the save
        // control, so reordering the layout breaks this.
        ViewGroup form = (ViewGroup) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
        // HOST is a static shared by every test in the run, so its value is kept and put back at
        // the end.
        String before = ConfigConstant.HOST;
        ((EditText) form.getChildAt(1)).setText("127.0.0.1:1");
        form.getChildAt(2).performClick();
        assertEquals("127.0.0.1:1", ConfigConstant.HOST);
        // Saving both changes the host and closes the screen.
        assertTrue(config.isFinishing());
        ConfigConstant.HOST = before;
    }

    @Test
    public void feedbackWithPictureIsSent() throws Exception {
        FeedBackActivity feedback = start(FeedBackActivity.class, new Intent());
        // Sending with an empty description is refused before anything else is checked.
        feedback.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.iv_select).performClick();
        String[] asked = shadowOf(feedback).getLastRequestedPermission().requestedPermissions;
        // The permission result is passed in by hand with one permission granted and one denied; a
        // single denial is enough to show the permission toast.
        feedback.onRequestPermissionsResult(FeedBackActivity.PERMISSION_REQUEST_CODE6, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("请开启所需权限", ShadowToast.getTextOfLatestToast());

        // The permissions are granted on the shadow application, so the second tap skips the
        // request and goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering an activity that handles IMAGE_CAPTURE with the default category gives the
        // chooser a camera to offer as its first initial intent.
        shadowOf(feedback.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(feedback.getPackageManager()).addIntentFilterForActivity(camera, capture);
        feedback.findViewById(R.id.iv_select).performClick();
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        // The camera intent's EXTRA_OUTPUT is where a photo would be written; it has to be a URI
        // from the app's own provider.
        Uri photo = ((Intent) picker.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(feedback.getPackageName() + ".file.provider", photo.getAuthority());
        File picture = new File(feedback.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // The picker's result is answered with a file URI, standing for a picture picked from
        // storage.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ((EditText) feedback.findViewById(R.id.edit_problem)).setText("列表加载慢");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000002");
        feedback.findViewById(R.id.btn_save).performClick();
        toast("反馈信息已发送");
        // The first feedback the backend received must carry the typed fields and an image address
        // that the upload placed under the backend's /oss/ path.
        Map<String, String> sent = backend.feedbacks().get(0);
        assertEquals("列表加载慢", sent.get("content"));
        assertEquals("13800000002", sent.get("contact"));
        assertTrue(sent.get("images").startsWith(backend.url() + "/oss/"));
        assertTrue(feedback.isFinishing());
    }

    // The hosted chat address is never loaded; the stand-in hands its own page
    @Test
    public void customerServiceLoadsTheAddressTheServerGives() throws Exception {
        CustomerActivity customer = start(CustomerActivity.class, new Intent().putExtra("message", "order42"));
        WebView web = customer.findViewById(R.id.web_view);
        // The page is loaded only after the server answers, so the test waits until the WebView
        // records a URL.
        waitFor("page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The loaded address is the backend's customer path with the message extra appended as its
        // query.
        assertEquals(backend.url() + "/customer?message=order42", shadowOf(web).getLastLoadedUrl());
    }
}
