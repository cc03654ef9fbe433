/*
 * Drives the doctor app's messaging screens end to end under Robolectric. Each test logs in
 * through the real login screens, or saves a member directly, then plays the client side by
 * posting forms to the local Backend. It then waits on the main looper until the expected text,
 * toast, dialog, started screen or backend count appears. Unread counts are read back from the
 * backend with the member's access token, so they check what the screens reported to it and not
 * only what they drew. Tests share only ImScreens' fields and setup, and setUp starts a fresh
 * Backend before each one.
 */
package com.zendemex.doctor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.system.AppStatusInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.chat.parser.ChatItemParser;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.ChatBean;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.ui.login.HealthLoginActivity;
import com.zendemex.doctor.ui.message.MessageDetailListActivity;
import com.zendemex.doctor.ui.message.list.SystemNotifyActivity;
import com.zendemex.im.entity.ChatCommentBean;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.callback.SocketManager;
import chat.item.ChatPatientItem;
import app.card.factory.SchemeRouter;
import app.session.RemoteConfigManager;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.Backend;

/** The message centre, notices, chat, quick inquiry, new-message banner, kicked / re-login. */
public class ImJobsTest extends ImScreens {
    @Test
    public void noticesOfOneTypeAreMarkedReadAndClearedOnLeaving() throws Exception {
        // The consultant logs in. The four unread notices the backend reports are the baseline,
        // and each later step lowers it by one, down to zero.
        logIn(R.id.ll_consult, "13800000001", CONSULTANT);
        String token = CurrentData.user().getMemberBean().getAccessToken();
        assertEquals(4, unread(token));
        // With key 12 the page lists order notices, the newer and the older one.
        SystemNotifyActivity page = start(new Intent(app, SystemNotifyActivity.class).putExtra(SystemNotifyActivity.EXTRA_NOTIFY_KEY, 12));
        await("order notices", () -> shows(page, "订单通知：新消息") && shows(page, "订单通知：旧消息"));
        // Tapping a single notice marks only that one read, so the count goes from 4 to 3.
        tap(page, "订单通知：新消息");
        await("read", () -> unread(token) == 3);
        page.onBackPressed();
        // Without a notice key the page shows system notices. Leaving the page is what clears that
        // type, so the drop from 3 to 2 is awaited only after onBackPressed.
        SystemNotifyActivity system = start(new Intent(app, SystemNotifyActivity.class));
        await("system notices", () -> shows(system, "系统通知：新消息"));
        system.onBackPressed();
        await("type cleared", () -> unread(token) == 2);
        // Key 11 lists account notices, and tapping the new one brings the count from 2 to 1.
        SystemNotifyActivity account = start(new Intent(app, SystemNotifyActivity.class).putExtra(SystemNotifyActivity.EXTRA_NOTIFY_KEY, 11));
        await("account notices", () -> shows(account, "账户通知：新消息"));
        tap(account, "账户通知：新消息");
        await("account notice read", () -> unread(token) == 1);

        // the older list: delete all of a type
        MessageDetailListActivity old = start(new Intent(app, MessageDetailListActivity.class)
                .putExtra(MessageDetailListActivity.KEY_MSG_TYPE, "13").putExtra(MessageDetailListActivity.KEY_TITLE, "活动通知"));
        // Clear-all on the older list for type 13 first asks for confirmation, and the right
        // button of the latest dialog confirms it.
        old.findViewById(R.id.tv_clear_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.zendemex.base.R.id.btn_right).performClick();
        await("deleted", () -> ShadowToast.showedToast("删除成功"));
        // The count is read once the success toast has shown, and the last unread notice has gone
        // with the deletion.
        assertEquals(0, unread(token));
    }

    // a patient card whose details can't be read (an age in words), bound into a chat row that showed another patient
    @Test
    public void aPatientCardThatCannotBeReadShowsNoEarlierPatient() throws Exception {
        // Only a saved member is needed here: no screen is started, and the parser and the row are
        // driven directly.
        CurrentData.getInstance().saveMember(new Gson().fromJson(member("13800000002"), MemberBean.class));
        // A message of type 3 whose card type is 150 carries one patient in singleItem, and %s
        // takes that patient's JSON.
        String card = "{\"b\":{\"messageTyp\":\"3\",\"extBean\":{\"cardMessage\":{\"cardType\":150,\"singleItem\":%s}}}}";
        // The TypeToken keeps ChatCommentBean as the packet's body type, which a plain class
        // literal would lose to erasure.
        java.lang.reflect.Type packet = new TypeToken<PacketResponseBean<ChatCommentBean>>() {}.getType();
        // Both cards go through the parser in one list, so the items keep their order: index 0 is
        // the readable patient and index 1 the unreadable one.
        List<PacketResponseBean<ChatCommentBean>> packets = Arrays.asList(
                new Gson().fromJson(String.format(card, "{\"name\":\"张先生\",\"age\":34,\"mobile\":\"13900000001\"}"), packet),
                new Gson().fromJson(String.format(card, "{\"name\":\"李女士\",\"age\":\"三十\",\"mobile\":\"13900000002\"}"), packet));
        List<?> items = ChatItemParser.INSTANCE.parse(packets);
        View row = LayoutInflater.from(app).inflate(R.layout.layout_chat_patient, null);
        // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
        };
        ((ChatPatientItem) items.get(0)).onBindData(holder, 0);
        // The first bind fills the row, so stale text is present before the second bind.
        assertEquals("13900000001", ((TextView) row.findViewById(R.id.tv_mobile)).getText().toString());
        ((ChatPatientItem) items.get(1)).onBindData(holder, 0);
        // The same holder is bound again, as a recycled row would be, and every field must be
        // empty rather than keep the first patient's name, age or mobile.
        for (int id : new int[]{R.id.tv_name, R.id.tv_age, R.id.tv_mobile}) assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
    }

    @Test
    public void aTappedChatPushOpensTheChatWithThatClient() throws Exception {
        // Only the login matters here; the push itself is delivered without going through the main
        // screen.
        DoctorMainActivity main = logIn(R.id.ll_consult, "13800000001", CONSULTANT);
        JsonObject member = member("13900000102");
        EventBusBean push = new EventBusBean(10011); // a tapped push of a chat (business 110001)
        // The ChatBean carries the client's member id, a nickname, an empty third value and the
        // business id. The id is what must reach the chat screen.
        push.object = new ChatBean(member.get("id").getAsString(), "小张", "", "110001");
        // The push arrives through the default EventBus rather than through a notification.
        EventBus.getDefault().post(push);
        // started passes over earlier screens and waits for the ChatActivity intent.
        Intent chat = started(ChatActivity.class);
        assertEquals(member.get("id").getAsString(), chat.getStringExtra("targetId"));
        // Starting the screen from that intent alone must build the chat with its input box.
        assertNotNull(start(chat).findViewById(R.id.edit_input));
    }

    @Test
    public void quickInquiryChecksTheOrderBeforeCallPrescribeAndEnd() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        // An empty targetId still starts the inquiry screen, which must complain with a toast
        // instead of opening a chat.
        SchemeRouter.getInstance().open(main, "zdhealth://quick/inquiry?businessType=110008&targetId=");
        start(started(IMOnlineInquiryActivity.class));
        assertTrue(ShadowToast.showedToast("聊天对象不能为空"));

        // The backend's order for client 20000003 makes each action stop at a different check.
        // Prescribing needs a first offline visit, video needs a video order, and ending needs a
        // finished inquiry.
        SchemeRouter.getInstance().open(main, "zdhealth://quick/inquiry?businessType=110008&targetId=20000003");
        IMOnlineInquiryActivity first = start(started(IMOnlineInquiryActivity.class));
        tap(first, "在线开方");
        await("no first visit", () -> ShadowToast.showedToast("当前来访暂无线下首诊信息，无法开方"));
        tap(first, "视频");
        await("a voice order", () -> ShadowToast.showedToast("无视频订单"));
        tap(first, "结束问诊");
        await("not started", () -> ShadowToast.showedToast("问诊未完成，无法结束"));
        // Voice passes its checks, so the screen goes on to ask for a runtime permission; any
        // requested permission counts.
        tap(first, "语音");
        await("within 5 minutes of the start", () -> shadowOf(first).getLastRequestedPermission() != null);

        // Client 20000004 is used for messaging, and the sent text must show on the page itself.
        SchemeRouter.getInstance().open(main, "zdhealth://quick/inquiry?businessType=110008&targetId=20000004");
        IMOnlineInquiryActivity page = start(started(IMOnlineInquiryActivity.class));
        ((EditText) page.findViewById(R.id.et_input)).setText("请描述症状");
        page.findViewById(R.id.iv_send).performClick();
        await("shown", () -> shows(page, "请描述症状"));
        // Opening the same client again starts a second screen, which must load the earlier
        // message from history.
        SchemeRouter.getInstance().open(main, "zdhealth://quick/inquiry?businessType=110008&targetId=20000004");
        IMOnlineInquiryActivity again = start(started(IMOnlineInquiryActivity.class));
        await("earlier message", () -> shows(again, "请描述症状"));
        // Ending is tapped on the first page, which is still alive, and it asks for confirmation
        // before ending.
        tap(page, "结束问诊");
        await("end confirm", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The end must reach the backend, where the status for 9002 becomes 3.
        await("ended", () -> backend.interrogationStatus("9002") == 3);
    }

    @Test
    public void aRoomWithoutItsClientOpensNothingAndAQueryValueKeepsItsEquals() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        SchemeRouter.getInstance().open(main, "zdhealth://room/into"); // as a web page's LAUNCH_NATIVE opens it: no extras
        // The router must neither crash nor finish the main screen.
        assertFalse(main.isFinishing());
        // The query value ends in '=', and that '=' must stay part of targetId rather than be cut
        // off.
        SchemeRouter.getInstance().open(main, "zdhealth://quick/inquiry?businessType=110008&targetId=abc=");
        // The explicit type argument makes start return IMOnlineInquiryActivity, so getParameters
        // can be called on it.
        assertEquals("abc=", this.<IMOnlineInquiryActivity>start(started(IMOnlineInquiryActivity.class)).getParameters("targetId", ""));
    }

    @Test
    public void aRecreatedQuickInquiryKeepsItsChat() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        SchemeRouter.getInstance().open(main, "zdhealth://quick/inquiry?businessType=110008&targetId=20000003");
        start(started(IMOnlineInquiryActivity.class));
        // recreate tears down and rebuilds the last started controller's activity, as a
        // configuration change does. The rebuilt page must not finish itself.
        ActivityController<?> page = started.get(started.size() - 1).recreate(); // a rotation
        assertFalse(page.get().isFinishing());
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp") // all groups in view
    public void messageCentreShowsGroupsAndCountsAndClearsAndDeletes() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_consult, "13800000001", CONSULTANT);
        String token = CurrentData.user().getMemberBean().getAccessToken();
        // One chat message from a client gives the message centre a chat group as well as the
        // notice groups.
        say(client("13900000104"), CONSULTANT, "110001", "想咨询一下");
        View tabs = main.findViewById(R.id.tab_view);
        // The leading '=' asks for an exact text match, so only the tab labelled exactly so is
        // tapped.
        tap(main, "=消息");
        // Each group shows its unread count in brackets. The tab's badge is matched exactly as 5,
        // so a badge of 15 would not pass.
        await("groups and badge", () -> shows(main, "[1条] 订单通知：新消息") && shows(main, "[1条] 想咨询一下") && find(tabs, "=5") != null);
        tap(main, "全部已读");
        // After all are read no bracketed count remains anywhere and the badge is gone, and the
        // backend agrees with zero unread.
        await("all read", () -> !shows(main, "条]") && find(tabs, "=5") == null);
        assertEquals(0, unread(token));
        // The found view is the text itself, but the long-click handler may sit on an ancestor
        // row, so the loop climbs parents until one handles the long press.
        View chat = find(main.getWindow().getDecorView(), "想咨询一下");
        while (!chat.performLongClick()) chat = (View) chat.getParent();
        // The delete action is matched exactly in the dialog that the long press opened.
        tap(ShadowDialog.getLatestDialog(), "=删除");
        // The system group must remain, which shows that only the chat row was removed.
        await("deleted", () -> !shows(main, "想咨询一下") && shows(main, "系统通知"));
    }

    @Test
    public void chatWithAClientSendsTextAndShowsWhatTheClientSends() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_consult, "13800000001", CONSULTANT);
        JsonObject client = member("13900000105");
        // The client's own token lets the test both send as the client and read the group's
        // messages.
        String token = client.get("accessToken").getAsString();
        // This message is sent before the chat opens, so it must come from history.
        say(token, CONSULTANT, "110001", "上周睡得还行");
        // Unlike a bare room/into, this call passes a user bean naming the client, which tells the
        // chat whom to talk to.
        SchemeRouter.getInstance().open(main, "zdhealth://room/into", 0, new ChatCommentBean.UserBean(client.get("id").getAsString(), "小张", ""));
        ChatActivity chat = start(started(ChatActivity.class));
        await("earlier message", () -> shows(chat, "上周睡得还行"));
        EditText input = chat.findViewById(R.id.edit_input);
        // Input holding only spaces must not be sent.
        input.setText("  ");
        chat.findViewById(R.id.btn_send).performClick();
        input.setText("您好，请讲");
        chat.findViewById(R.id.btn_send).performClick();
        // The group is polled until it holds more than the client's single message.
        await("sent", () -> post(token, "/im/user/getGroupMessages", "targetId", CONSULTANT).getAsJsonObject("data").getAsJsonArray("list").size() > 1);
        JsonArray sent = post(token, "/im/user/getGroupMessages", "targetId", CONSULTANT).getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(2, sent.size()); // the client's and this one: the blank one was not sent
        // Index 0 holds the doctor's reply, which was sent after the client's message, so the list
        // runs newest first.
        assertEquals("您好，请讲", sent.get(0).getAsJsonObject().getAsJsonObject("b").getAsJsonObject("extBean").get("content").getAsString());
        // A later client message must arrive over the socket into the open chat.
        say(token, CONSULTANT, "110001", "最近睡不好");
        await("received", () -> shows(chat, "最近睡不好"));
    }

    @Test
    public void aLoggedInStartWithNoConfigCachedLogsTheImInOnceTheConfigCame() throws Exception {
        RemoteConfigManager.cachedConfig = null;
        // A stored role type and a saved consultant member make the app start already logged in,
        // with no login screens.
        UserDefaults.getInstance().setValue("roletype", 1);
        CurrentData.getInstance().saveMember(new Gson().fromJson(member("13800000001"), MemberBean.class));
        start(new Intent(app, DoctorMainActivity.class));
        await("im login", () -> backend.imLogins(CONSULTANT) > 0);
    }

    @Test
    public void newMessageShowsABannerInFrontAndANotificationBehind() throws Exception {
        DoctorMainActivity main = logIn(R.id.ll_doctor, "13800000002", DOCTOR);
        String client = client("13900000103");
        // With appStatus 1 the message must show as a banner on the main screen, and tapping the
        // banner opens the inquiry.
        AppStatusInfo.appStatus = 1;
        say(client, DOCTOR, "110008", "医生您好");
        await("banner", () -> shows(main, "医生您好"));
        tap(main, "医生您好");
        started(IMOnlineInquiryActivity.class);

        // With appStatus 2 the same kind of message must post a system notification instead.
        AppStatusInfo.appStatus = 2;
        say(client, DOCTOR, "110008", "还在吗");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> shadowOf(notifications).size() > 0);
        // Sending the content PendingIntent acts as tapping the notification, and it must open the
        // inquiry as well.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        started(IMOnlineInquiryActivity.class);
    }

    @Test
    public void kickedByAnotherDeviceLogsOutAndALostImLoginLogsInAgain() throws Exception {
        logIn(R.id.ll_consult, "13800000001", CONSULTANT);
        // The backend forgets this member's IM login, and the app must notice and log in again,
        // which makes two logins.
        backend.forgetImLogins();
        await("im login again", () -> backend.imLogins(CONSULTANT) == 2);
        // Dropping the sockets must lead to a reconnect and a third login.
        backend.dropImSockets();
        await("reconnected", () -> backend.imLogins(CONSULTANT) == 3);

        String token = CurrentData.user().getMemberBean().getAccessToken();
        // A second socket carries a login with the same token, and its empty listener ignores
        // anything sent back.
        WebSocket other = http.newWebSocket(new Request.Builder().url(backend.wsUrl()).build(), new WebSocketListener() {
        });
        // The login packet carries this member's token under a different loginId, as another phone
        // would.
        other.send("{\"mt\":10000,\"ti\":\"t\",\"mi\":\"m\",\"b\":{\"loginId\":\"another-phone\",\"token\":\"" + token + "\"}}");
        // The app must show the dialog with the other-device text and be logged out.
        await("kicked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_desc) != null
                && "您的账号已经在其他设备登录，本设备账号自动退出".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_desc)).getText().toString()));
        assertFalse(CurrentData.getInstance().isLogin());
        // Code 1000 is the normal WebSocket closure.
        other.close(1000, null);
    }
}
