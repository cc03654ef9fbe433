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
        String body = "{\"messageTyp\":\"20\",\"extBean\":{\"operation\":\"" + operation + "\",\"duration\":\"1800000\",\"data\":{\"contentId\":\""
                + orderId + "\"}},\"userBean\":{\"nickname\":\"小张\"}}";
        post(token, "/im/user/sendMessage", "targetId", DOCTOR, "businessId", "60602", "body", body);
    }

    @Test
    public void waitingRoomOpensTheVideoCallWhenTheUserPicksUp() throws Exception {
        grant();
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        SchemeRouter.getInstance().open(main, "zdhealth://consult/order_into_room?orderId=9002&businessId=60701&businessType=1");
        start(started(ConsultWaitActivity.class));
        Intent call = started(VideoChatSwActivity.class); // the user picked up
        assertEquals("9002", call.getStringExtra("orderId"));
        assertTrue(backend.callOrder("9002").has("enteredAt"));
    }

    @Test
    public void incomingVoiceCallOpensTheVoiceScreen() throws Exception {
        grant();
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        signal(client("13900000201"), "voice", "9001");
        assertEquals("9001", started(VoiceChatSwActivity.class).getStringExtra("orderId"));
    }

    @Test
    public void remoteBusyHoldAndBrokenHoldAreToldOnTheMainScreen() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        String client = client("13900000202");
        signal(client, "busy", "9001");
        await("busy", () -> ShadowToast.showedToast("对方忙"));
        signal(client, "hold", "9001");
        await("hung up", () -> ShadowToast.showedToast("挂断"));
        signal(client, "unnormalHold", "9001");
        await("re-enter", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请重新进入咨询室") != null);
        assertTrue(main.findViewById(R.id.bottom_navig) != null);
    }
}
