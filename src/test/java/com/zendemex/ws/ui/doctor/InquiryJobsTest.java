/*
 * Covers the doctor's inquiry and registration screens and a consultant's consultations against
 * the backend, logging in per test as DOCTOR with role 5 or CONSULTANT with role 1. Around each
 * test the instance registers on the default EventBus and records the type of every EventBusBean,
 * so accept flows can assert that event 10028 was posted. inquiry starts MyInquiryDetailActivity
 * for an order and inquiry id. pickTimeAndConfirm and refuseWith fill the accept and refuse
 * dialogs through ShadowDialog.getLatestDialog(). meTab loads the remote config before opening the
 * main screen on its Me tab.
 */
package com.zendemex.ws.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.ui.me.CounselorCheckInActivity;
import com.zendemex.doctor.video.activity.MediaDetailsActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.consult.MyConsultDetailActivity;
import com.zendemex.ws.ui.consult.MyConsultListActivity;
import com.zendemex.ws.ui.doctor.register.RegisterDetailActivity;
import com.zendemex.ws.ui.work.JobsTestBase;
import com.zendemex.ws.widget.InputContentView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import zendemex.base.init.DataInitializer;

/** Quick inquiries, the list waiting for confirmation, registrations and a consultant's consultations, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class InquiryJobsTest extends JobsTestBase {
    /**
     * Phone numbers of the two accounts used; login is called with role 5 for the doctor and role
     * 1 for the consultant.
     */
    private static final String DOCTOR = "13800000002", CONSULTANT = "13800000001";
    /**
     * A thread-safe list, because EventBus delivers on whichever thread posts while the test
     * thread reads.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    public InquiryJobsTest() {
        whole = true;
    }

    @Subscribe
    public void onEvent(EventBusBean event) {
        // Only the type is kept, since tests check membership and not order.
        events.add(event.type);
    }

    @Before
    public void listen() {
        UserDefaults.getInstance().setValue("notificationNotice", 1);
        // Registered before each test and unregistered after, so a finished test instance records
        // no events from later screens.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The accept / change-time dialog: pick the first time offered, then confirm. */
    private static void pickTimeAndConfirm() {
        // Captured first: clicking the time row opens the picker as a second dialog, which then
        // becomes the latest, so btn_sure must be clicked on this saved reference.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_inquiry_time).performClick();
        // btn_ok in the picker confirms the first time offered.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    private static void refuseWith(String reason) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((InputContentView) dialog.findViewById(R.id.input_reason)).setContent(reason);
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    private MyInquiryDetailActivity inquiry(String orderId, String inquiryId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInquiryDetailActivity.class)
                .putExtra("orderId", orderId).putExtra("inquiryId", inquiryId);
        return start(MyInquiryDetailActivity.class, intent);
    }

    private DoctorMainActivity meTab() throws Exception {
        // The data initializer runs and the remote config setting is awaited before the main
        // screen starts.
        DataInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        waitFor("remote config", () -> CurrentData.remoteConfig().get().getSetting() != null);
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());
        // Index 3 is the Me tab, which holds the inquiry and registration entries.
        main.switchTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // Me → my inquiries: tabs from getInterrogationListTab, cards from getInterrogationList; a card opens its detail
    @Test
    public void meOpensInquiryTabsAndCardOpensDetail() throws Exception {
        login(DOCTOR, 5);
        DoctorMainActivity main = meTab();
        main.findViewById(R.id.btn_inquiry).performClick();
        MyInquiryHomeListActivity list = next(main, MyInquiryHomeListActivity.class);
        shown(list, "进行中");
        tapRow(shown(list, "就诊人：张先生"));
        Intent detail = started(list, MyInquiryDetailActivity.class);
        // The card for 张先生 carries order o2001 and inquiry i3001, the ids that later tests open
        // directly.
        assertEquals("o2001", detail.getStringExtra("orderId"));
        assertEquals("i3001", detail.getStringExtra("inquiryId"));
    }

    // Accept with a time, then the inquiry is in progress; change the time
    @Test
    public void inquiryDetailAcceptAndChangeTime() throws Exception {
        login(DOCTOR, 5);
        MyInquiryDetailActivity detail = inquiry("o2001", "i3001");
        shown(detail, "张先生");
        // btn_sure opens the accept dialog, in which a time is picked.
        detail.findViewById(R.id.btn_sure).performClick();
        pickTimeAndConfirm();
        // Finishing shows the accept call returned, and event 10028 must have been posted by then.
        waitFor("accepted", detail::isFinishing);
        assertTrue(events.contains(10028));
        // Reopening shows the server's state: the inquiry is now in progress and the main button
        // reads 联系来访.
        MyInquiryDetailActivity accepted = inquiry("o2001", "i3001");
        shown(accepted, "进行中");
        assertEquals("联系来访", text(accepted, R.id.btn_into));

        MyInquiryDetailActivity voice = inquiry("o2011", "i3004");
        shown(voice, "问诊方式：语音问诊");
        // The time before the change is kept, so the wait below proves the reopened page shows a
        // different, non-empty time.
        String before = text(voice, R.id.tv_full_time);
        voice.findViewById(R.id.btn_modify_time).performClick();
        pickTimeAndConfirm();
        waitFor("time changed", voice::isFinishing);
        MyInquiryDetailActivity changed = inquiry("o2011", "i3004");
        waitFor("new time shown", () -> !text(changed, R.id.tv_full_time).isEmpty() && !before.equals(text(changed, R.id.tv_full_time)));

    }

    // Refuse with a reason; checks: time passed, not yet time, CALL_PHONE refused and granted, images open MediaDetailsActivity
    @Test
    public void inquiryDetailRefuseAndChecks() throws Exception {
        login(DOCTOR, 5);
        MyInquiryDetailActivity pending = inquiry("o2001", "i3001");
        shown(pending, "张先生");
        // Refused with a reason, the inquiry shows as completed (已完成) when reopened.
        pending.findViewById(R.id.btn_refuse).performClick();
        refuseWith("时间冲突");
        waitFor("refused", pending::isFinishing);
        shown(inquiry("o2001", "i3001"), "已完成");

        MyInquiryDetailActivity past = inquiry("o2012", "i3005");
        shown(past, "周先生");
        past.findViewById(R.id.btn_sure).performClick();
        // Order o2012's time has already passed, so accepting only shows a toast.
        assertEquals("时间已过，无法接单", ShadowToast.getTextOfLatestToast());

        MyInquiryDetailActivity voice = inquiry("o2011", "i3004");
        shown(voice, "进行中");
        voice.findViewById(R.id.btn_into).performClick();
        // Entering before the appointed time is refused with a toast.
        assertEquals("未到问诊时间", ShadowToast.getTextOfLatestToast());

        voice.findViewById(R.id.tv_emergency_mobile).performClick();
        // The page's own request-code constant is used, so the result reaches its permission
        // branch.
        voice.onRequestPermissionsResult(MyInquiryDetailActivity.REQUEST_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("缺少打电话权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        voice.findViewById(R.id.tv_emergency_mobile).performClick();
        Intent call = started(voice);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once permission is granted, the inquiry's emergency number is dialed directly.
        assertEquals("tel:13900000002", call.getDataString());

        RecyclerView photos = voice.findViewById(R.id.recycler_photos);
        // Photos load asynchronously; tapping the second one opens MediaDetailsActivity with
        // position 1.
        waitFor("photos", () -> photos.getChildCount() == 2);
        photos.getChildAt(1).performClick();
        Intent media = started(voice, MediaDetailsActivity.class);
        assertEquals(1, media.getIntExtra("position", -1));
    }

    // The list waiting for confirmation (PatientListActivity type 5) shows the doctor's pending inquiries
    @Test
    public void waitConfirmListShowsPendingInquiries() throws Exception {
        login(DOCTOR, 5);
        // patientType 5 selects the list waiting for confirmation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class).putExtra("patientType", 5);
        PatientListActivity screen = start(PatientListActivity.class, intent);
        shown(screen, "待确认列表");
        shown(screen, "张先生");
        shown(screen, "周先生");
        // 陈女士 must be absent, so the list holds only the pending inquiries.
        assertEquals(null, find(screen.getWindow().getDecorView(), "陈女士"));
    }

    // Me → my registrations by status; a card opens the registration detail
    @Test
    public void meOpensRegistrationsByStatus() throws Exception {
        login(DOCTOR, 5);
        DoctorMainActivity main = meTab();
        tapRow(shown(main, "我的挂号"));
        MyRegisterListActivity list = next(main, MyRegisterListActivity.class);
        shown(list, "就诊人：吴先生");
        tapRow(shown(list, "就诊人：李女士"));
        started(list, RegisterDetailActivity.class);
    }

    // Registration detail from its route: accept with a time (EventBus 10028, close); refuse with a reason; time passed
    @Test
    public void registrationDetailAcceptRefuseAndTimePassed() throws Exception {
        login(DOCTOR, 5);
        // The registration list only hosts the route here; its own content is not checked.
        MyRegisterListActivity host = start(MyRegisterListActivity.class, new Intent());
        RegisterDetailActivity detail = route(host, "zdhealth://my/register/detail?orderId=8001&title=待确认", RegisterDetailActivity.class);
        shown(detail, "李女士");
        // The hint block shows on a registration still waiting for confirmation.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cl_hint).getVisibility());
        detail.findViewById(R.id.btn_sure).performClick();
        pickTimeAndConfirm();
        waitFor("accepted", detail::isFinishing);
        assertTrue(events.contains(10028));
        // Order 8002's time has passed: accepting gives a toast, but refusing with a reason still
        // closes the page.
        RegisterDetailActivity past = route(host, "zdhealth://my/register/detail?orderId=8002&title=待确认", RegisterDetailActivity.class);
        shown(past, "吴先生");
        past.findViewById(R.id.btn_sure).performClick();
        assertEquals("时间已过，无法接单", ShadowToast.getTextOfLatestToast());
        past.findViewById(R.id.btn_refuse).performClick();
        refuseWith("已停诊");
        waitFor("refused", past::isFinishing);
    }

    // A consultant's consultations from their route, a card opens the detail: countdown, room and add-case buttons, emergency call
    @Test
    public void consultantConsultationsAndDetail() throws Exception {
        login(CONSULTANT, 1);
        MyRegisterListActivity host = start(MyRegisterListActivity.class, new Intent());
        // Routing with these query parameters opens the consultant's consultation list.
        MyConsultListActivity list = route(host, "zdhealth://my/consult/home?containerId=20106&pageType=1001&appBusinessId=103", MyConsultListActivity.class);
        shown(list, "已完成");
        tapRow(shown(list, "来访者：赵同学"));
        MyConsultDetailActivity detail = next(list, MyConsultDetailActivity.class);
        shown(detail, "学业压力大，睡不好");
        // An upcoming consultation offers entry to the room and a countdown starting with 距离开始还剩.
        assertEquals("进入咨询室", text(detail, R.id.btn_into));
        assertTrue(text(detail, R.id.tv_count_down_time).startsWith("距离开始还剩"));
        detail.findViewById(R.id.tv_emergency_mobile).performClick();
        detail.onRequestPermissionsResult(MyConsultDetailActivity.REQUEST_CODE_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("缺少打电话权限", ShadowToast.getTextOfLatestToast());

        // Status 3 opens a finished consultation, whose button reads 录入个案 and opens
        // CounselorCheckInActivity.
        Intent done = new Intent(RuntimeEnvironment.getApplication(), MyConsultDetailActivity.class).putExtra("orderId", "co5002").putExtra("status", "3");
        MyConsultDetailActivity finished = start(MyConsultDetailActivity.class, done);
        shown(finished, "市心理咨询中心302室");
        assertEquals("录入个案", text(finished, R.id.btn_into));
        finished.findViewById(R.id.btn_into).performClick();
        started(finished, CounselorCheckInActivity.class);
    }
}
