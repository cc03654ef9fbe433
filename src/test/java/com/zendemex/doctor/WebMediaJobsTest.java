package com.zendemex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.bean.AppraisalImageBean;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.doctor.video.activity.EditVideoActivity;
import com.zendemex.doctor.video.activity.MediaDetailsActivity;
import com.zendemex.doctor.video.activity.VideoPlayActivity;
import com.zendemex.doctor.video.activity.VideoPlayFragment;
import com.zendemex.ws.ui.DoctorMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.card.factory.SchemeRouter;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;
import zendemex.base.init.DataInitializer;

/** The bridge page, data statistics, full-screen pictures, video play, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class WebMediaJobsTest {
    private Backend backend;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        UserDefaults.getInstance().setValue("privateNotice", 1);
        backend = Backend.start();
    }

    /** Opens a screen as Android does; tearDown closes it, so no page of this test hears the next test's events. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        CurrentData.getInstance().clear();
        DeviceBean.getInstance().setAccessToken(null);
        backend.stop();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
        }
    }

    /** The doctor's SMS login and the remote config the start loads. */
    private void doctorLogin() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800000002");
        params.put("country", "86");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode("13800000002"));
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(login.getData());
        DataInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        waitFor("config", () -> CurrentData.remoteConfig().get() != null && CurrentData.remoteConfig().get().getSetting() != null
                && CurrentData.remoteConfig().get().getSetting().allowDomains != null);
    }

    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("started", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What the page's WebViewJavascriptBridge.callHandler hands the native side. */
    private static void pageCalls(ShadowWebView web, String handler, String data, String callbackId) throws Exception {
        Object bridge = web.getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getDeclaredMethod("send", String.class, String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, data, callbackId, web.getLastLoadedUrl());
    }

    @Test
    public void unknownRouteOpensStandInPageAndBridgeCallsAnswer() throws Exception {
        doctorLogin();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String page = backend.url() + "/h5/bridge.html";
        SchemeRouter.getInstance().open(from, page);
        WebActivity screen = open(WebActivity.class, started(from));
        ShadowWebView web = shadowOf((WebView) WebActivity.getWebView(screen));
        assertEquals(page, web.getLastLoadedUrl());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_pay).getVisibility()); // until the page asks for it

        pageCalls(web, "GET_HEADER", null, "cb_1");
        waitFor("headers", () -> String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_1")
                && web.getLastEvaluatedJavascript().contains("\\\"p\\\""));
        pageCalls(web, "GET_USERINFO", null, "cb_2");
        waitFor("user", () -> web.getLastEvaluatedJavascript().contains("cb_2") && web.getLastEvaluatedJavascript().contains("13800000002"));
        pageCalls(web, "HTTP_POST", "{\"path\":\"/interaction/dig/dig\",\"parameters\":[{\"key\":\"contentId\",\"value\":\"c1\"},{\"key\":\"type\",\"value\":\"70008\"}]}", "cb_3");
        waitFor("post answered", () -> web.getLastEvaluatedJavascript().contains("cb_3"));
        assertEquals(Integer.valueOf(1), backend.webPush().counts.get("c1/70008"));
        pageCalls(web, "LAUNCH_NATIVE", "zdhealth://msg", "");
        assertEquals("com.zendemex.doctor.ui.message.list.MessageActivity", started(screen).getComponent().getClassName());
        pageCalls(web, "GET_CLOSE_WEB", null, "");
        waitFor("closed", screen::isFinishing);
    }

    // A page off the allowed hosts gets neither the signed headers nor the user
    @Test
    public void pageOffAllowedHostsGetsNoHeadersNorUser() throws Exception {
        doctorLogin();
        WebActivity screen = open(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "http://other.example/page.html"));
        ShadowWebView web = shadowOf((WebView) WebActivity.getWebView(screen));
        pageCalls(web, "GET_HEADER", null, "cb_1");
        waitFor("answer", () -> String.valueOf(web.getLastEvaluatedJavascript()).contains("cb_1"));
        assertFalse(web.getLastEvaluatedJavascript().contains("\\\"p\\\""));
        pageCalls(web, "GET_USERINFO", null, "cb_2");
        waitFor("answer", () -> web.getLastEvaluatedJavascript().contains("cb_2"));
        assertFalse(web.getLastEvaluatedJavascript().contains("13800000002"));
    }

    // The page started without a url closes
    @Test
    public void pageWithoutUrlCloses() {
        WebActivity screen = open(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void doctorDataTabLoadsStatisticsWithDoctorIdAndSignedHeader() throws Exception {
        doctorLogin();
        DoctorMainActivity main = open(DoctorMainActivity.class, new Intent().putExtra("point", 2));
        assertTrue(find(main.getWindow().getDecorView(), "数据") != null);
        waitFor("statistics page", () -> {
            WebView view = main.findViewById(R.id.webView);
            return view != null && shadowOf(view).getLastLoadedUrl() != null;
        });
        ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.webView));
        assertEquals("https://m.appsite.example/statistics/statistics_data.html?doctorId=d1002", web.getLastLoadedUrl());
        assertTrue(web.getLastAdditionalHttpHeaders().containsKey("p"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void fullScreenPictureSavesToAlbumOrSaysDownloadFailed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ArrayList<AppraisalImageBean> images = new ArrayList<>();
        for (String name : new String[]{"bridge.html", "gone.png"}) {
            AppraisalImageBean image = new AppraisalImageBean();
            image.setSource(backend.url() + "/h5/" + name);
            images.add(image);
        }
        MediaDetailsActivity screen = open(MediaDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MediaDetailsActivity.class).putExtra("images", images));
        screen.findViewById(R.id.ivb_down).performClick();
        waitFor("saved", () -> "保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(new File(Environment.getExternalStorageDirectory(), "小约定"), "bridge.html").length() > 0);
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        screen.findViewById(R.id.ivb_down).performClick();
        waitFor("failed", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void authVideoPlaysWithPlayAuthAndCountsThePlay() throws Exception {
        doctorLogin();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.Companion.start(from, "auth", 0, 0, true, "v9", "c9", false, 0, "视频", "", "", 0);
        VideoPlayActivity screen = open(VideoPlayActivity.class, started(from));
        waitFor("play counted", () -> backend.webPush().counts.containsKey("c9/70009") && backend.webPush().counts.containsKey("c9/70008"));
        VideoPlayFragment fragment = (VideoPlayFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals("c9", fragment.getCurrentContentId());
    }

    // An unbought course without a trial does not play; with a trial it does
    @Test
    public void unboughtCoursePlaysOnlyAsTrial() throws Exception {
        doctorLogin();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayActivity.Companion.start(from, backend.url() + "/h5/bridge.html", 0, 0, false, "", "", false, 0, "视频", "", "", 0);
        VideoPlayActivity screen = open(VideoPlayActivity.class, started(from));
        VideoPlayFragment fragment = (VideoPlayFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        fragment.changeVideoPlay("c10", false, 0, false, "第二课", 0);
        assertEquals("需购买后，才可以播放该课程", ShadowToast.getTextOfLatestToast());
        assertEquals("", fragment.getCurrentContentId());
        fragment.changeVideoPlay("c10", false, 0, true, "第二课", 0);
        waitFor("trial plays", () -> backend.webPush().counts.containsKey("c10/70009"));
        assertNull(backend.webPush().counts.get("c9/70009"));
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    @Test
    public void trimVideoRejectsZeroLengthAndReturnsTheChosenRange() throws Exception {
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.mp4");
        empty.createNewFile();
        EditVideoActivity rejected = open(EditVideoActivity.class, new Intent().putExtra("srcvideo", empty.getPath()));
        assertEquals("该视频源时长为0", ShadowToast.getTextOfLatestToast());
        assertTrue(rejected.isFinishing());

        String video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "talk.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        EditVideoActivity screen = Robolectric.buildActivity(EditVideoActivity.class,
                new Intent().putExtra("srcvideo", video).putExtra("srcvoicetime", 30000L)).setup().visible().get();
        View bar = screen.rangeBar;
        bar.layout(0, 0, 1000, 100);
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        touch(bar, MotionEvent.ACTION_UP, 500);
        assertEquals("最多选择30秒", ((TextView) screen.findViewById(R.id.tv_select_max)).getText().toString());
        screen.findViewById(R.id.tv_right).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(15000L, result.getLongExtra("startTime", -1));
        assertEquals(30000L, result.getLongExtra("endTime", -1));
        assertEquals(video, result.getStringExtra("video"));
    }
}
