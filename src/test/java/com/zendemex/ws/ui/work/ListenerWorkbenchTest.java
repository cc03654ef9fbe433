package com.zendemex.ws.ui.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity;
import com.zendemex.doctor.ui.login.BeforeLoginIdentitySelectActivity;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.ui.order.ListenerOrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.card.factory.SchemeRouter;
import app.consult.prefs.DisplayConfig;

/** The listener's workbench, ChatTalkWorkFragment (nothing opens it), hosted as the app hosts its fragments, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class ListenerWorkbenchTest extends JobsTestBase {
    private ActivityController<FragmentActivity> host;

    private FragmentActivity host() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment at once, so its views exist before the first shown() looks
        // for them.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatTalkWorkFragment()).commitNow();
        return host.get();
    }

    @Test
    public void listenerSeesProfileAndScheduleAndAnAskedCallOpensTheVoiceScreen() throws Exception {
        login("13800000001", 2);
        FragmentActivity page = host();
        shown(page, "王老师");
        shown(page, "已认证");
        shown(page, "接单中");
        tap(page, "共 50 分钟/剩余50分钟"); // 李四's booked order
        assertEquals("3002", started(page, ListenerOrderDetailActivity.class).getStringExtra("orderId"));
        assertEquals("c1001", CurrentData.user().getMemberBean().getConsultId());

        backend.askListener("1001", "3002");
        host.pause().resume();
        assertEquals("3002", started(page, VoiceChatSwActivity.class).getStringExtra("orderId"));
        assertEquals("room3002", DisplayConfig.getInstance().roomId);
    }

    @Test
    public void serviceNeedsLoginAndLogoutEmptiesTheWorkbench() throws Exception {
        FragmentActivity page = host();
        shown(page, "没有等待中的倾诉");
        click(page.findViewById(R.id.iv_service));
        started(page, BeforeLoginIdentitySelectActivity.class);
        // started() consumed the login screen's intent. Any others are cleared so the check after
        // login sees only new ones.
        shadowOf(page).clearNextStartedActivities();

        login("13800000001", 2);
        host.pause().resume();
        shown(page, "李四");
        click(page.findViewById(R.id.iv_service));
        assertEquals(5, started(page, ChatActivity.class).getIntExtra("start", 0));

        // The app's own logout route, opened through the router. The workbench must return to its
        // logged-out texts.
        SchemeRouter.getInstance().open(page, "zdhealth:/" + SchemeRouter.LOGOUT);
        shown(page, "没有等待中的倾诉");
        shown(page, "未认证");
        // This class leaves whole false, so matching is partial, and no shown text holding 李四 may
        // remain.
        assertNull(find(page.getWindow().getDecorView(), "李四"));
    }
}
