package com.zendemex.doctor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.zendemex.doctor.R;
import com.zendemex.doctor.ui.audiovideo.ConsultWaitActivity;
import com.zendemex.doctor.ui.audiovideo.VideoChatSwActivity;
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity;
import com.zendemex.ws.ui.DoctorMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.card.factory.SchemeRouter;

/** Jobs 48-51: waiting room, video call, voice call, call signals from the other side; the stand-in's CallDesk plays the user. */
public class CallJobsTest extends ImScreens {
    void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The client's call signal (messageTyp 20) for an order. */
    void signal(String token, String operation, String orderId) throws Exception {
        String body = "{\"messageTyp\":\"20\",\"extBean\":{\"operation\":\"" + operation + "\",\"duratio\":\"1800000\",\"data\":{\"contentId\":\""
                + orderId + "\"}},\"userBean\":{\"nickname\":\"小张\"}}";
        post(token, "/im/user/sendMessage", "targetId", DOCTOR, "businessId", "60602", "body", body);
    }

    @Test
    public void waitingRoomOpensTheVideoCallWhenTheUserPicksUpAndHangingUpEndsTheOrder() throws Exception {
        grant();
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        SchemeRouter.getInstance().open(main, "zdhealth://consult/order_into_room?orderId=9002&businessId=60701&businessType=1");
        ConsultWaitActivity room = start(shadowOf(main).getNextStartedActivity());
        await("user picks up", () -> shadowOf(room).peekNextStartedActivity() != null);
        Intent call = shadowOf(room).getNextStartedActivity();
        assertEquals(VideoChatSwActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(backend.callOrder("9002").has("enteredAt"));

        VideoChatSwActivity video = start(call);
        video.findViewById(R.id.rl_change_camer).performClick();
        video.findViewById(R.id.cancel_view).performClick();
        await("ended", () -> "ended".equals(backend.callOrder("9002").get("status").getAsString()));
        assertTrue(video.isFinishing());
    }

    @Test
    public void incomingVoiceCallRingsOpensAndHangsUpAfterAMinuteUnanswered() throws Exception {
        grant();
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        signal(client("13900000201"), "voice", "9001");
        await("ringing", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent ring = shadowOf(main).getNextStartedActivity();
        assertEquals(VoiceChatSwActivity.class.getName(), ring.getComponent().getClassName());
        VoiceChatSwActivity voice = start(ring);
        voice.findViewById(R.id.rl_jy).performClick();
        voice.findViewById(R.id.rl_mt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(voice.isFinishing());
    }

    @Test
    public void remoteBusyHoldAndBrokenHoldAreToldOnTheMainScreen() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        String client = client("13900000202");
        signal(client, "busy", "9001");
        await("busy", () -> "对方忙".equals(ShadowToast.getTextOfLatestToast()));
        signal(client, "hold", "9001");
        await("hung up", () -> "挂断".equals(ShadowToast.getTextOfLatestToast()));
        signal(client, "unnormalHold", "9001");
        await("re-enter", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请重新进入咨询室") != null);
        assertTrue(main.findViewById(R.id.bottom_navig) != null);
    }
}
