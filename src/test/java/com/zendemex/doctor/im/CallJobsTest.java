/*
 * Robolectric tests that drive the doctor's side of a consult call: the waiting room, incoming
 * call signals, the video and voice call screens, hang-ups, countdowns and the rating after a
 * call. A call signal is a messageTyp 20 JSON body posted as a client through the IM send
 * endpoint. Screens are reached by reading each next Intent and building it. Timers run on the
 * main looper's virtual clock through idleFor. The order helper reads the backend's record for an
 * order, which tests poll until the app has reported a state. doctor() must run before a call
 * screen is opened so the screen can queue its call-record job against this test's app.
 */
package com.zendemex.doctor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.gson.GsonUtil;
import com.google.gson.JsonObject;

import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.ChatBean;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.ui.audiovideo.ConsultWaitActivity;
import com.zendemex.doctor.ui.audiovideo.VideoChatSwActivity;
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity;
import com.zendemex.doctor.service.SendOrderTimeService;
import com.zendemex.im.entity.ChatCommentBean;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.ui.DoctorMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.time.Duration;

import app.card.factory.SchemeRouter;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** Waiting room, video call, voice call, call signals from the other side; the stand-in's CallDesk plays the user (the RTC stand-in's engine, where a test makes one, its app in the room). */
public class CallJobsTest extends ImScreens {
    /**
     * Grants the four runtime permissions the call screens use on the application's shadow; call
     * tests run it before logging in, directly or through doctor().
     */
    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The client's call signal (messageTyp 20) for an order. */
    void signal(String token, String operation, String orderId) throws Exception {
        // Defaults the duration to 1800000 ms (30 minutes); the time-is-up tests pass 60000
        // instead.
        signal(token, operation, orderId, "1800000");
    }

    /** The same with the call's duration (ms); it carries no avatar. */
    void signal(String token, String operation, String orderId, String duration) throws Exception {
        // Built by concatenation, so operation, orderId and duration go in unescaped and must hold
        // no quotes or backslashes; for voice and 9001 the extBean reads {operation:voice,
        // duration:1800000, data:{contentId:9001}}.
        String body = "{\"messageTyp\":\"20\",\"extBean\":{\"operation\":\"" + operation + "\",\"duration\":\"" + duration + "\",\"data\":{\"contentId\":\""
                + orderId + "\"}},\"userBean\":{\"nickname\":\"小张\"}}";
        // Posted with the client's token, addressed to DOCTOR under business 60602.
        post(token, "/im/user/sendMessage", "targetId", DOCTOR, "businessId", "60602", "body", body);
    }

    @Test
    public void waitingRoomOpensTheVideoCallWhenTheUserPicksUp() throws Exception {
        grant();
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        // The route is opened from the main screen, and the waiting room's Intent is expected
        // next.
        SchemeRouter.getInstance().open(main, "zdhealth://consult/order_into_room?orderId=9002&businessId=60701&businessType=1");
        ConsultWaitActivity wait = start(started(ConsultWaitActivity.class));
        Intent call = started(VideoChatSwActivity.class); // the user picked up
        assertEquals("9002", call.getStringExtra("orderId"));
        // The backend's order holds enteredAt, so entry was reported to it, not just shown.
        assertTrue(backend.callOrder("9002").has("enteredAt"));
        wait.onBackPressed(); // the back key skips the page's own close, so its destroy lets go of the event bus
        // The last controller is the waiting room's: the video call Intent above was only read,
        // never built.
        started.remove(started.size() - 1).destroy();
        assertFalse(EventBus.getDefault().isRegistered(wait));
    }

    @Test
    public void incomingVoiceCallOpensTheVoiceScreen() throws Exception {
        grant();
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        // No screen is opened by hand: the voice operation alone makes the main screen start the
        // voice call screen for 9001.
        signal(client("13900000201"), "voice", "9001");
        assertEquals("9001", started(VoiceChatSwActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void remoteBusyHoldAndBrokenHoldAreToldOnTheMainScreen() throws Exception {
        // No grant(): none of these signals opens a call screen; each is answered on the main
        // screen.
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        String client = client("13900000202");
        // Each await passes before the next signal goes out, so one signal's toast cannot be taken
        // for another's.
        signal(client, "busy", "9001");
        await("busy", () -> ShadowToast.showedToast("对方忙"));
        signal(client, "hold", "9001");
        await("hung up", () -> ShadowToast.showedToast("挂断"));
        signal(client, "unnormalHold", "9001");
        await("re-enter", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请重新进入咨询室") != null);
        // The bottom navigation is still found, so the main screen stayed in place through all
        // three signals.
        assertTrue(main.findViewById(R.id.bottom_navig) != null);
    }

    // an incoming call whose service info has no duration: the signal as the main screen reads it, parcelled as its call screen's Intent is
    @Test
    public void incomingCallWithoutServiceDurationParcels() {
        // Parsed with the app's Gson, not sent: serviceInfo has a price but no duration field.
        ChatCommentBean call = GsonUtil.createGson().fromJson("{\"messageTyp\":\"20\",\"extBean\":{\"operation\":\"voice\",\"data\":{\"contentId\":\"9001\"},"
                + "\"ext\":{\"serviceInfo\":{\"price\":1}}},\"userBean\":{\"nickname\":\"小张\"}}", ChatCommentBean.class);
        Parcel parcel = Parcel.obtain();
        call.writeToParcel(parcel, 0);
        // The Parcel is rewound to 0 after writing, since the creator reads from the current
        // position.
        parcel.setDataPosition(0);
        // Delta 0: the price 1 must come back as exactly 1.0.
        assertEquals(1.0, ChatCommentBean.CREATOR.createFromParcel(parcel).getExtBean().ext.serviceInfo.price, 0);
    }

    String order(String orderId, String key) {
        JsonObject order = backend.callOrder(orderId);
        // Null when the key is absent, so awaits can poll for a field the backend adds later.
        return order.has(key) ? order.get(key).getAsString() : null;
    }

    /** The call screen queued SendOrderTimeService (as JobIntentService does); its work, run as the system would, sends the call record. */
    void sendsCallRecord(String orderId) throws Exception {
        // The pending job with id 7 must be for SendOrderTimeService.
        assertEquals(SendOrderTimeService.class.getName(), app.getSystemService(JobScheduler.class).getPendingJob(7).getService().getClassName());
        // Queued jobs do not run here, so the protected onHandleWork is invoked by reflection on a
        // newly created service, with only the orderId extra.
        Method work = SendOrderTimeService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(SendOrderTimeService.class).create().get(), new Intent().putExtra("orderId", orderId));
        await("call record", () -> order(orderId, "callRecordSent") != null);
    }

    DoctorMainActivity doctor() throws Exception {
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer"); // it keeps the JobScheduler of the first test's app
        queues.setAccessible(true);
        ((Map<?, ?>) queues.get(null)).clear();
        grant();
        return logIn(R.id.ll_doctor, "13800000002", DOCTOR);
    }

    /** The doctor enters the order's waiting room; the user picks up: the call screen. */
    <T extends Activity> T callFromWaitingRoom(DoctorMainActivity main, Class<T> screen, String orderId, int businessType) throws Exception {
        // orderId and businessType go into the room route's query; businessId stays 60701.
        SchemeRouter.getInstance().open(main, "zdhealth://consult/order_into_room?orderId=" + orderId + "&businessId=60701&businessType=" + businessType);
        // The waiting room has to be built, for it is the screen that starts the call screen; that
        // Intent is built in turn.
        start(started(ConsultWaitActivity.class));
        return start(started(screen));
    }

    static void idleFor(int seconds) {
        // Advances the main looper's clock and runs each task due in that span, so timers fire
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void videoCallEndsWhenTheUserLeavesTheRoom() throws Exception {
        VideoChatSwActivity video = callFromWaitingRoom(doctor(), VideoChatSwActivity.class, "9002", 1);
        RtcEngine user = RtcEngine.create(app, "user", new IRtcEngineEventHandler() {
        });
        // Uid 20000004 joins room9002, the room of order 9002.
        user.joinChannel("", "room9002", "", 20000004); // the user's app is in the room
        idleFor(3);
        tap(video, "切换摄像头");
        // Leaving the channel, with no tap on the hang-up, is what ends the call.
        user.leaveChannel();
        await("told", () -> ShadowToast.showedToast("对方已挂断，请重新进入咨询室"));
        assertTrue(video.isFinishing());
        await("hold", () -> "hold".equals(order("9002", "hungUp")));
        // The screen has finished and the backend has a hold hang-up before the call record is
        // checked.
        sendsCallRecord("9002");
    }

    @Test
    public void videoCallClosedByTheSystemStopsItsClockAndNoLongerHearsTheRoom() throws Exception {
        VideoChatSwActivity video = callFromWaitingRoom(doctor(), VideoChatSwActivity.class, "9002", 1);
        idleFor(2);
        started.remove(started.size() - 1).destroy(); // not the screen's own hang-up
        TextView clock = video.findViewById(R.id.tv_time_item);
        // Read just after the destroy; unchanged after 3 more seconds, so the destroy stopped the
        // clock's ticking.
        String shown = clock.getText().toString();
        idleFor(3);
        assertEquals(shown, clock.getText().toString());
        RtcEngine user = RtcEngine.create(app, "user", new IRtcEngineEventHandler() {
        });
        user.joinChannel("", "room9002", "", 20000004); // the user's app comes in after the screen is gone
        // A real sleep gives any engine callback time to arrive; the idle then runs what it
        // posted.
        Thread.sleep(500);
        idleFor(1);
        // The hint stays visible, so the late join was not taken as the user coming in.
        assertEquals(View.VISIBLE, video.findViewById(R.id.chat_hint_title).getVisibility());
    }

    @Test
    public void videoCallHungUpWhenTimeIsUpEndsTheOrder() throws Exception {
        VideoChatSwActivity video = callFromWaitingRoom(doctor(), VideoChatSwActivity.class, "9003", 2); // a minute left
        idleFor(10); // the engine's stats every 2 s count down and report the talked time
        // After 10 s the remaining-time view reads 0.
        assertEquals("0", ((TextView) video.findViewById(R.id.tv_time)).getText().toString());
        // talkedMs must reach 10000, the 10 s just idled.
        await("talked time", () -> backend.callOrder("9003").get("talkedMs").getAsLong() >= 10000);
        tap(video, "=挂断");
        await("ended", () -> "ended".equals(order("9003", "status")) && video.isFinishing());
        // The hang-up both ends the order and queues the call record.
        sendsCallRecord("9003");
    }

    @Test
    public void memberWithNoRoleRatesTheVideoCallWhenTimeIsUp() throws Exception {
        DoctorMainActivity main = doctor();
        UserDefaults.getInstance().setValue("roletype", 0); // a member who has chosen no role rates the other side
        VideoChatSwActivity video = callFromWaitingRoom(main, VideoChatSwActivity.class, "9003", 1);
        // The call runs 4 s before the doctor hangs up.
        idleFor(4);
        tap(video, "=挂断");
        Dialog rating = ShadowDialog.getLatestDialog();
        // Submitting without touching the rating stores score 5 on the order.
        tap(rating, "=提交");
        await("commented", () -> "commented".equals(order("9003", "status")));
        assertEquals("5", order("9003", "score"));
        // The thanks is looked for in the same dialog that took the rating.
        await("thanked", () -> find(rating.getWindow().getDecorView(), "评价成功") != null);
    }

    @Test
    public void voiceCallFromTheWaitingRoomIsMutedPutOnSpeakerAndHungUp() throws Exception {
        VoiceChatSwActivity voice = callFromWaitingRoom(doctor(), VoiceChatSwActivity.class, "9004", 1);
        // Already connected, as the screen came from the waiting room after the user picked up.
        assertTrue(voice.isConnected);
        tap(voice, "=静音");
        // Each toggle flips its label; the speaker state is then checked on the AudioManager
        // itself.
        assertTrue(shows(voice, "关闭静音"));
        idleFor(1);
        tap(voice, "=免提");
        assertTrue(shows(voice, "取消免提"));
        assertTrue(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
        // The hang-up is clicked on the rl_phone view directly, not found by text.
        voice.findViewById(R.id.rl_phone).performClick();
        assertTrue(voice.isFinishing());
        await("hold", () -> "hold".equals(order("9004", "hungUp")));
        sendsCallRecord("9004");
    }

    @Test
    public void answeredVoiceCallToldTimeIsUpEndsSixtySecondsLater() throws Exception {
        doctor();
        // A duration of 60000 ms, one minute, is what makes the time-is-up toast show once the
        // call is through.
        signal(client("13900000203"), "voice", "9001", "60000");
        VoiceChatSwActivity voice = start(started(VoiceChatSwActivity.class));
        tap(voice, "=接听");
        await("through", () -> voice.isConnected);
        idleFor(2);
        assertTrue(ShadowToast.showedToast("咨询时间已用完，通话即将在60秒后结束"));
        // 58 s after the toast check the screen is still open; 3 s more, 61 in all, and it has
        // ended.
        idleFor(58);
        assertFalse(voice.isFinishing());
        idleFor(3);
        // The order ends with status ended and a hold hang-up.
        await("ended", () -> voice.isFinishing() && "ended".equals(order("9001", "status")) && "hold".equals(order("9001", "hungUp")));
        sendsCallRecord("9001");
    }

    @Test
    public void voiceCallFromTheChatHangsUpAfterSixtySecondsUnanswered() throws Exception {
        doctor();
        EventBusBean push = new EventBusBean(10011); // a tapped push of a chat (business 110001) with the order's user
        push.object = new ChatBean("20000004", "陈先生", "", "110001");
        EventBus.getDefault().post(push);
        ChatActivity chat = start(started(ChatActivity.class));
        chat.findViewById(R.id.btn_call).performClick();
        VoiceChatSwActivity voice = start(started(VoiceChatSwActivity.class));
        // The push carries no order id, yet the voice screen holds 9002.
        assertEquals("9002", voice.orderId);
        // Unanswered for 59 s it stays open; by 61 s it has finished.
        idleFor(59);
        assertFalse(voice.isFinishing());
        idleFor(2);
        assertTrue(voice.isFinishing());
        await("hold", () -> "hold".equals(order("9002", "hungUp")));
    }

    @Test
    public void memberWithNoRoleRatesTheVoiceCallWhenTimeIsUp() throws Exception {
        doctor();
        UserDefaults.getInstance().setValue("roletype", 0); // a member who has chosen no role rates the other side
        // One minute of call time, as in the time-is-up voice test.
        signal(client("13900000205"), "voice", "9001", "60000");
        VoiceChatSwActivity voice = start(started(VoiceChatSwActivity.class));
        tap(voice, "=接听");
        await("through", () -> voice.isConnected);
        idleFor(2);
        // The doctor hangs up 2 s into the connected call.
        voice.findViewById(R.id.rl_phone).performClick();
        // The dialog shown last after the hang-up is taken as the rating dialog.
        Dialog rating = ShadowDialog.getLatestDialog();
        tap(rating, "=提交");
        await("commented", () -> "commented".equals(order("9001", "status")));
        // Score 5 is stored although no rating was chosen before submitting.
        assertEquals("5", order("9001", "score"));
        await("thanked", () -> find(rating.getWindow().getDecorView(), "评价成功") != null);
    }
}
