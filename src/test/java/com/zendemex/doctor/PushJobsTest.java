/*
 * Drives push registration, push-opened routing, WeChat callbacks, log uploads and several
 * background services under Robolectric, against a Backend started fresh for each test. setUp
 * binds UserDefaults, starts the Backend and empties the activity-task list. tearDown destroys
 * every screen built through open, clears the logged-in member and access token, and stops the
 * Backend. Tests feed work in by calling receivers, activity callbacks and the services'
 * onHandleWork directly. They then poll what the Backend recorded with waitFor, which drains the
 * main looper between checks. doctorLogin goes through the app's own API, and the steps that
 * upload as a member call it first.
 */
package com.zendemex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.bean.WXEntryEvent;
import com.zendemex.doctor.bean.event.LoginStateEvent;
import com.zendemex.doctor.push.AliMPushMessageReceiver;
import com.zendemex.doctor.push.AliPushChannelRegisterService;
import com.zendemex.doctor.push.AliPushReceiver;
import com.zendemex.doctor.push.AliPushRegisterService;
import com.zendemex.doctor.push.ThirdPushPopupActivity;
import com.zendemex.doctor.push.VPushActivity;
import com.zendemex.doctor.service.HealthLogService;
import com.zendemex.doctor.service.VideoLocalLogService;
import com.zendemex.doctor.ui.SplashActivity;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.doctor.utils.LogUtils;
import com.zendemex.doctor.wxapi.WXEntryActivity;
import com.zendemex.doctor.wxapi.WXPayEntryActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.card.factory.ActivityTaskManager;
import app.card.factory.CacheKeyHelper;
import com.aliyun.player.alivcplayerexpand.util.FileUtils;
import com.zendemex.doctor.audio.play.ClickMsgReceiver;
import com.zendemex.doctor.audio.play.NoisyAudioStreamReceiver;
import com.zendemex.doctor.audio.play.PlayService;
import com.zendemex.doctor.service.ResourceDownloadService;
import com.zendemex.doctor.ui.adv.AdvService;
import app.logging.AppLogSender;
import app.logging.UdpLogger;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;
import android.media.AudioManager;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.zendemex.doctor.ui.adv.AdvActivity;
import com.zendemex.doctor.ui.adv.AdvPictureFragment;
import com.zendemex.doctor.ui.course.OnMediaPlayListener;
import com.zendemex.doctor.ui.course.service.CourseMediaPlayService;
import com.zendemex.im.ui.TestMessageActivity;
import java.lang.reflect.Proxy;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Push registration and token, push targets, WeChat callbacks, diagnostic logs, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * Replaced in every setUp. webPush() exposes what the app uploaded (device tokens, member
     * tokens, log items, log files), and lastSmsCode gives the code the Backend issued for a
     * number.
     */
    private Backend backend;
    /**
     * Holds every controller that open built, so tearDown can close them. JUnit makes a new
     * instance per test, so the list only ever holds one test's screens.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Binds UserDefaults to this test's application before any test calls getInstance on it.
        UserDefaults.init(app);
        backend = Backend.start();
        // Leaves no screen from an earlier test counted as open;
        // messageTapWithNoScreenOpenOpensMainInNewTask expects an empty list.
        ActivityTaskManager.Companion.getInstance().getActivities().clear();
    }

    /** Opens a screen as Android does; tearDown closes it, so no page of this test hears the next test's events. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen has finished
        // its first lifecycle before the test touches it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : opened) {
            try {
                // Closing goes through pause and stop as Android does. A RuntimeException from one
                // screen is swallowed so the remaining screens still close and the Backend still
                // stops.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Clears the logged-in state so a later test starts logged out even when this one called
        // doctorLogin.
        CurrentData.getInstance().clear();
        DeviceBean.getInstance().setAccessToken(null);
        backend.stop();
    }

    /**
     * Polls for up to 10 seconds, 20 ms apart. Each round first runs every task queued on the main
     * looper, so results posted back from other threads land before done is checked. The check
     * always runs at least once, and past the deadline the loop fails with the given description.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
        }
    }

    /**
     * Each API method is a suspend call, blocked on with runBlocking. It asks for an SMS code,
     * reads back the code the Backend issued for that number, logs in, and saves the returned
     * member as the current one.
     */
    private MemberBean doctorLogin() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800000002");
        params.put("country", "86");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        // The code only exists in the Backend's record because sendSms ran just before.
        params.put("smsCode", backend.lastSmsCode("13800000002"));
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(login.getData());
        return login.getData();
    }

    /**
     * Drains the application's queue of started-service intents and returns their class names.
     * Calling it discards everything queued, which the tests use to forget services started by
     * earlier steps.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private String startedActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    /**
     * Runs the work with an empty intent, for services that read nothing from it.
     */
    private static void handleWork(Object service) throws Exception {
        handleWork(service, new Intent());
    }

    private static void handleWork(Object service, Intent intent) throws Exception {
        // getDeclaredMethod searches only the service's own class, so that class must declare
        // onHandleWork itself. setAccessible lets a non-public method be called, and the work runs
        // on the test thread without any scheduling.
        Method work = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, intent);
    }

    // A start without the privacy consent registers no push
    @Test
    public void startWithoutPrivacyConsentRegistersNoPush() {
        // Nothing is opened and privateNotice is never set here, so the queue holds only services
        // queued while the application started. Neither push service may be among them.
        List<String> started = startedServices();
        assertFalse(started.contains(AliPushChannelRegisterService.class.getName()));
        assertFalse(started.contains(AliPushRegisterService.class.getName()));
    }

    @Test
    public void storageAnswerRegistersPushUploadsTokenAndLoginChangesIt() throws Exception {
        // Stores the value the consent dialog writes when agreed (StartTest checks it), so this
        // run counts as consented.
        UserDefaults.getInstance().setValue("privateNotice", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DoctorMainActivity main = open(DoctorMainActivity.class, new Intent());
        // Discards services the main screen started while opening, so the next check sees only
        // what the permission answer starts.
        startedServices();
        // Calls the permission callback directly, as if the storage request had been answered with
        // a grant.
        main.onRequestPermissionsResult(DoctorMainActivity.REQUEST_CODE_STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(startedServices().contains(AliPushRegisterService.class.getName()));
        // Robolectric only records the start intent. Building and creating the service is what
        // actually runs it.
        Robolectric.buildService(AliPushRegisterService.class).create();
        // the service inits the push SDK on a thread of its own: its device id is read once the upload is in
        waitFor("token uploaded", () -> backend.webPush().deviceTokens.containsValue("7"));
        String deviceId = PushServiceFactory.getCloudPushService().getDeviceId();
        // Checks the entry is keyed by this device's id, not merely that some entry holds 7.
        assertEquals("7", backend.webPush().deviceTokens.get(deviceId));
        MemberBean doctor = doctorLogin();
        // Posting LoginStateEvent(0) after the login is what binds the token to the member. The
        // wait ends once the Backend maps the doctor's id to this device id.
        EventBus.getDefault().post(new LoginStateEvent(0));
        waitFor("token bound to the doctor", () -> deviceId.equals(backend.webPush().memberTokens.get(doctor.getId())));
    }

    /**
     * Builds an intent shaped the way the push receivers read it: type opened, a title, a summary,
     * and extraMap as a JSON object with path. A null path leaves extraMap null rather than empty.
     * The path is pasted in unescaped, so it must hold no quote or backslash.
     */
    private static Intent opened(String path) {
        return new Intent().putExtra("type", "opened").putExtra("title", "新消息").putExtra("summary", "s")
                .putExtra("extraMap", path == null ? null : "{\"path\":\"" + path + "\"}");
    }

    @Test
    public void pushTargetsOpenWebRouteOrSplashAndWaitDuringCalls() throws Exception {
        UserDefaults.getInstance().setValue("privateNotice", 1);
        AliPushReceiver receiver = new AliPushReceiver();
        // With no screen open the tap is a cold start. The receiver opens SplashActivity with the
        // path as extra_info, and Splash then opens the main screen.
        receiver.onReceive(app, opened("zdhealth://msg"));
        Intent cold = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), cold.getComponent().getClassName());
        assertEquals("zdhealth://msg", cold.getStringExtra("extra_info"));
        SplashActivity splash = open(SplashActivity.class, cold);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(DoctorMainActivity.class.getName(), main.getComponent().getClassName());
        // With the main screen open, the next http path goes straight to WebActivity.
        open(DoctorMainActivity.class, main);
        // Forgets the activities queued so far, so each getNextStartedActivity below sees only the
        // latest push's result.
        shadowOf(app).clearNextStartedActivities();

        String page = backend.url() + "/h5/bridge.html";
        receiver.onReceive(app, opened(page));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("url"));

        ((MyApplication) app).voiceChatActive = true;
        // With voiceChatActive set just above, the tap starts no screen at all. The flag is
        // cleared right after so the later steps route normally.
        receiver.onReceive(app, opened("zdhealth://my"));
        assertNull(shadowOf(app).getNextStartedActivity());
        ((MyApplication) app).voiceChatActive = false;

        // Started directly with the same extras, the popup forwards to the url and finishes
        // itself.
        ThirdPushPopupActivity popup = open(ThirdPushPopupActivity.class, opened(page));
        assertEquals(page, shadowOf(popup).getNextStartedActivity().getStringExtra("url"));
        assertTrue(popup.isFinishing());

        org.robolectric.shadows.ShadowBuild.setBrand("Xiaomi");
        // The device brand is set first. This page takes the JSON under a path extra instead of
        // extraMap.
        VPushActivity vendor = open(VPushActivity.class, new Intent().putExtra("path", "{\"path\":\"" + page + "\"}"));
        assertEquals(page, shadowOf(vendor).getNextStartedActivity().getStringExtra("url"));

        MiPushMessage clicked = new MiPushMessage();
        // Here the extra map holds path as a plain value, not as JSON.
        clicked.extra = Collections.singletonMap("path", "zdhealth://msg");
        new AliMPushMessageReceiver().onReceive(app, new Intent().putExtra("type", "clicked").putExtra("message", clicked));
        Intent skip = shadowOf(app).getNextStartedActivity();
        // The intent is checked by resolving it through the package manager, since it need not
        // name SplashActivity explicitly. Opening Splash with it must pass the path on as skip.
        assertEquals(new ComponentName(app, SplashActivity.class),
                app.getPackageManager().resolveActivity(skip, 0).activityInfo.getComponentName());
        SplashActivity viaSkip = open(SplashActivity.class, skip);
        assertEquals("zdhealth://msg", shadowOf(viaSkip).getNextStartedActivity().getStringExtra("skip"));
    }

    /**
     * Collects WXEntryEvents only while this instance is registered on the default EventBus.
     */
    private final List<WXEntryEvent> wxEvents = new ArrayList<>();

    @Subscribe
    public void onWx(WXEntryEvent event) {
        wxEvents.add(event);
    }

    @Test
    public void weChatCallbacksToastPostAuthAndOpenMessageRoute() throws Exception {
        // Registered only for this test and unregistered in finally, so the subscriber never
        // outlives the test on the process-wide bus.
        EventBus.getDefault().register(this);
        try {
            SendAuth.Resp auth = new SendAuth.Resp();
            // A cancelled auth must show the cancel toast and post an event of type 101.
            auth.errCode = SendAuth.Resp.ErrCode.ERR_USER_CANCEL;
            auth.code = "c1";
            WXEntryActivity entry = open(WXEntryActivity.class, new Intent());
            entry.onResp(auth);
            assertEquals("登录已取消", ShadowToast.getTextOfLatestToast());
            assertEquals(101, wxEvents.get(0).type);

            // Two plain activities are started and left open. Unlike screens built through open,
            // tearDown does not destroy them.
            Robolectric.buildActivity(Activity.class).setup();
            Robolectric.buildActivity(Activity.class).setup();
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            req.message = new WXMediaMessage();
            req.message.messageExt = backend.url() + "/h5/bridge.html";
            WXEntryActivity fromMessage = open(WXEntryActivity.class, new Intent());
            // messageExt carries the page url, and handling the request opens WebActivity.
            fromMessage.onReq(req);
            assertEquals(WebActivity.class.getName(), shadowOf(fromMessage).getNextStartedActivity().getComponent().getClassName());

            PayResp pay = new PayResp();
            // errCode -2 expects the user-cancel toast. -1 expects a failure toast ending in the
            // code, "…-1", and that page also finishes.
            pay.errCode = -2;
            open(WXPayEntryActivity.class, new Intent()).onResp(pay);
            assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
            pay.errCode = -1;
            WXPayEntryActivity payEntry = open(WXPayEntryActivity.class, new Intent());
            payEntry.onResp(pay);
            assertEquals("支付失败-1", ShadowToast.getTextOfLatestToast());
            assertTrue(payEntry.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void diagnosticLogsReachTheStandIn() throws Exception {
        LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy()
                .createLogItem(1000, null, "PushJobsTest", "logs", "1", "接口请求失败", "/x", null));
        // LogItemWriter creates its file before it writes the item, and LogUtils.getLocalLogItem deletes empty files: wait on the file, not on that read
        File kept = new File(app.getCacheDir(), "mkl");
        waitFor("log kept", () -> kept.listFiles() != null && kept.listFiles().length > 0 && Arrays.stream(kept.listFiles()).allMatch(f -> f.length() > 0));
        // The send is polled for in the Backend's record rather than checked at once.
        handleWork(Robolectric.buildService(HealthLogService.class).create().get());
        waitFor("log item sent", () -> backend.webPush().logItems.stream().anyMatch(s -> s.contains("接口请求失败")));

        // The member logs in before the call-log service runs. Success below needs both the file
        // deleted and a log item naming call.log.
        doctorLogin();
        File video = new File(app.getExternalFilesDir("video"), "call.log");
        Files.write(video.toPath(), "通话日志".getBytes(StandardCharsets.UTF_8));
        handleWork(Robolectric.buildService(VideoLocalLogService.class).create().get());
        waitFor("call log uploaded", () -> !video.exists() && backend.webPush().logItems.stream().anyMatch(s -> s.contains("call.log")));

        AppLogSender sender = AppLogSender.getInstance(app);
        File log = new File(sender.logDir, "app.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "日志内容".getBytes(StandardCharsets.UTF_8));
        // UploadTask is an inner class run on the test thread, so the file's deletion and the
        // Backend's record are checked without waiting.
        sender.new UploadTask("action", sender.logDir).run();
        assertFalse(log.exists());
        // The upload's id must equal the sender's sign key, and its body must equal the file's
        // text.
        assertEquals(AppLogSender.getSignKey(sender), backend.webPush().logFiles.get(0).get("id"));
        assertEquals("日志内容", backend.webPush().logFiles.get(0).get("body"));

        // Port 0 lets the system pick a free loopback port, and UdpLogger is pointed at it. One
        // request log must arrive within the 5 second timeout and contain the URL line.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            UdpLogger.getInstance().connect(InetAddress.getLoopbackAddress().getHostAddress(), socket.getLocalPort());
            UdpLogger.getInstance().logRequest("/x", new ArrayList<>(), new ArrayList<>(), "{\"result\":1}", 5);
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            socket.setSoTimeout(5000);
            socket.receive(packet);
            assertTrue(new String(packet.getData(), 0, packet.getLength()).contains("URL：/x"));
        }
    }

    // the services and receivers nothing starts yet, started by their intents
    @Test
    public void noCallerServicesDownloadAndReceiverTogglesPlayer() throws Exception {
        String font = backend.url() + "/h5/bridge.html";
        ArrayList<String> urls = new ArrayList<>(Collections.singletonList(font));
        // DOWNLOAD_TFF saves each url under externalFiles/tff named by the url's last segment.
        // Here …/h5/bridge.html lands as tff/bridge.html.
        handleWork(Robolectric.buildService(ResourceDownloadService.class).create().get(), new Intent()
                .putExtra(ResourceDownloadService.TYPE_KEY, ResourceDownloadService.DOWNLOAD_TFF).putStringArrayListExtra(ResourceDownloadService.URL_KEY, urls));
        File tff = new File(app.getExternalFilesDir("tff"), "bridge.html");
        waitFor("font downloaded", () -> tff.length() > 0);

        // Download type 1 saves advert pictures under adv_picture, named by the url's cache key
        // plus .png.
        handleWork(Robolectric.buildService(AdvService.class).create().get(), new Intent()
                .putStringArrayListExtra(AdvService.KEY_LIST_PICTURE, urls).putExtra(AdvService.KEY_DOWNLOAD_TYPE, 1));
        File picture = new File(FileUtils.getDir(app) + "/adv_picture", CacheKeyHelper.INSTANCE.toCacheKey(font) + ".png");
        waitFor("advert picture downloaded", () -> picture.length() > 0);
        // The arguments AdvPictureFragment.newInstance builds are moved into the intent: one
        // picture path, 1, the page url and 2.
        AdvActivity advert = open(AdvActivity.class, new Intent().putExtras(AdvPictureFragment.Companion
                .newInstance(new ArrayList<>(Collections.singletonList(picture.getPath())), 1, font, 2).getArguments()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second of looper time the skip label shows a single digit before its text.
        assertTrue(((TextView) advert.findViewById(R.id.tv_next)).getText().toString().matches("\\d 跳过"));
        ((ViewPager) advert.findViewById(R.id.vp_banner)).getChildAt(0).performClick();
        // Tapping the first banner page opens the main screen with the advert url as skip and
        // finishes the advert.
        Intent afterAdvert = shadowOf(advert).getNextStartedActivity();
        assertEquals(DoctorMainActivity.class.getName(), afterAdvert.getComponent().getClassName());
        assertEquals(font, afterAdvert.getStringExtra("skip"));
        assertTrue(advert.isFinishing());

        TestMessageActivity testScreen = open(TestMessageActivity.class, new Intent());
        testScreen.findViewById(R.id.text_666666).performClick();
        assertEquals("发送消息 userid 666666", ((TextView) testScreen.findViewById(R.id.txt_send)).getText().toString());

        // Drains queued services so the next one read is the receiver's.
        startedServices();
        // The noisy-audio broadcast must start PlayService with a play/pause action.
        new NoisyAudioStreamReceiver().onReceive(app, new Intent("android.media.AUDIO_BECOMING_NOISY"));
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals(PlayService.class.getName(), toggle.getComponent().getClassName());
        assertEquals("example.music.ACTION_MEDIA_PLAY_PAUSE", toggle.getAction());
    }

    // a tap on a message notification with no screen open (the process was restarted) opens the main screen in a new task
    @Test
    public void messageTapWithNoScreenOpenOpensMainInNewTask() {
        // setUp emptied the activity list, so no screen is open when the tap arrives. The main
        // screen must then start with FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from a non-activity context.
        new ClickMsgReceiver().onReceive(app, new Intent(ClickMsgReceiver.ACTION_CLICK_MSG).putExtra(ClickMsgReceiver.EXTRA_MSG_ID, 1));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // CourseMediaPlayService (nothing starts it): plays a lesson, pauses on losing audio focus, resumes on regaining it, completes
    @Test
    public void courseMediaPlayServicePlaysPausesOnFocusLossAndCompletes() throws Exception {
        String lesson = backend.url() + "/h5/lesson.mp3";
        // MediaInfo(3000, 0) gives a 3000 ms lesson with no preparation delay. Preparation
        // finishes on the next idle, and completion comes after 3 s of looper time, which the 4 s
        // idle below passes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson), new ShadowMediaPlayer.MediaInfo(3000, 0));
        CourseMediaPlayService service = Robolectric.buildService(CourseMediaPlayService.class).create().get();
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records every callback name except the frequent progress and buffering
        // ones, so the order of state changes can be compared exactly. Each call returns null,
        // which only fits methods that do not return primitives.
        service.registerPlayingListener("page", (OnMediaPlayListener<String>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnMediaPlayListener.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("onProgress") && !method.getName().equals("onBufferingUpdate")) heard.add(method.getName());
                    return null;
                }));
        service.startPlay(lesson);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        // A transient focus loss pauses playback, and regaining focus resumes it.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(service.isPausing());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(service.isComplete());
        // The list must match exactly, so any extra unfiltered callback fails the test.
        assertEquals(Arrays.asList("onPrepared", "onPause", "onResume", "onComplete"), heard);
    }
}
