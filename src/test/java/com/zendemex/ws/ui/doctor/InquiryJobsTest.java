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
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.video.activity.MediaDetailsActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.consult.MyConsultDetailActivity;
import com.zendemex.ws.ui.consult.MyConsultListActivity;
import com.zendemex.ws.ui.doctor.register.RegisterDetailActivity;
import com.zendemex.ws.widget.InputContentView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.card.factory.SchemeRouter;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;
import zendemex.base.init.DataInitializer;

/** Jobs 29-34: quick inquiries, the list waiting for confirmation, registrations and a consultant's consultations, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class InquiryJobsTest {
    private static final String DOCTOR = "13800000002", CONSULTANT = "13800000001";
    private Backend backend;
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(EventBusBean event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        UserDefaults.getInstance().setValue("privateNotice", 1);
        UserDefaults.getInstance().setValue("first_storage_close", 1);
        UserDefaults.getInstance().setValue("notificationNotice", 1);
        backend = Backend.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        CurrentData.getInstance().clear();
        backend.stop();
    }

    /** The SMS login of job 6 with the role the identity page keeps. */
    private void login(String mobile, int role) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("country", "86");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode(mobile));
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(login.getData());
        UserDefaults.getInstance().setValue("roletype", role);
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
        }
    }

    private static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("next screen of " + activity.getClass().getSimpleName(), () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View shown(Activity activity, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor("\"" + text + "\" shown", () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Clicks the list row (the RecyclerView's child) that shows the text. */
    private static void clickRow(Activity activity, String text) throws InterruptedException {
        View view = shown(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        view.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The accept / change-time dialog: pick the first time offered, then confirm. */
    private static void pickTimeAndConfirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_inquiry_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    private static void refuseWith(String reason) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((InputContentView) dialog.findViewById(R.id.input_reason)).setContent(reason);
        dialog.findViewById(R.id.btn_sure).performClick();
    }

    private static MyInquiryDetailActivity inquiry(String orderId, String inquiryId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyInquiryDetailActivity.class)
                .putExtra("orderId", orderId).putExtra("inquiryId", inquiryId);
        return open(intent);
    }

    private DoctorMainActivity meTab() throws Exception {
        DataInitializer.getInstance().init(RuntimeEnvironment.getApplication());
        waitFor("remote config", () -> CurrentData.remoteConfig().get().getSetting() != null);
        DoctorMainActivity main = Robolectric.buildActivity(DoctorMainActivity.class, new Intent()).setup().get();
        main.switchTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // job 29: Me → my inquiries: tabs from getInterrogationListTab, cards from getInterrogationList; a card opens its detail
    @Test
    public void meOpensInquiryTabsAndCardOpensDetail() throws Exception {
        login(DOCTOR, 5);
        DoctorMainActivity main = meTab();
        main.findViewById(R.id.btn_inquiry).performClick();
        Intent home = nextStarted(main);
        assertEquals(MyInquiryHomeListActivity.class.getName(), home.getComponent().getClassName());
        MyInquiryHomeListActivity list = open(home);
        shown(list, "进行中");
        clickRow(list, "就诊人：张先生");
        Intent detail = nextStarted(list);
        assertEquals(MyInquiryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o2001", detail.getStringExtra("orderId"));
        assertEquals("i3001", detail.getStringExtra("inquiryId"));
    }

    // job 30: accept with a time, then the inquiry is in progress; change the time
    @Test
    public void inquiryDetailAcceptAndChangeTime() throws Exception {
        login(DOCTOR, 5);
        MyInquiryDetailActivity detail = inquiry("o2001", "i3001");
        shown(detail, "张先生");
        detail.findViewById(R.id.btn_sure).performClick();
        pickTimeAndConfirm();
        waitFor("accepted", detail::isFinishing);
        assertTrue(events.contains(10028));
        MyInquiryDetailActivity accepted = inquiry("o2001", "i3001");
        shown(accepted, "进行中");
        assertEquals("联系来访", text(accepted, R.id.btn_into));

        MyInquiryDetailActivity voice = inquiry("o2011", "i3004");
        shown(voice, "问诊方式：语音问诊");
        String before = text(voice, R.id.tv_full_time);
        voice.findViewById(R.id.btn_modify_time).performClick();
        pickTimeAndConfirm();
        waitFor("time changed", voice::isFinishing);
        MyInquiryDetailActivity changed = inquiry("o2011", "i3004");
        waitFor("new time shown", () -> !text(changed, R.id.tv_full_time).isEmpty() && !before.equals(text(changed, R.id.tv_full_time)));

    }

    // job 30: refuse with a reason; checks: time passed, not yet time, CALL_PHONE refused and granted, images open MediaDetailsActivity
    @Test
    public void inquiryDetailRefuseAndChecks() throws Exception {
        login(DOCTOR, 5);
        MyInquiryDetailActivity pending = inquiry("o2001", "i3001");
        shown(pending, "张先生");
        pending.findViewById(R.id.btn_refuse).performClick();
        refuseWith("时间冲突");
        waitFor("refused", pending::isFinishing);
        shown(inquiry("o2001", "i3001"), "已完成");

        MyInquiryDetailActivity past = inquiry("o2012", "i3005");
        shown(past, "周先生");
        past.findViewById(R.id.btn_sure).performClick();
        assertEquals("时间已过，无法接单", ShadowToast.getTextOfLatestToast());

        MyInquiryDetailActivity voice = inquiry("o2011", "i3004");
        shown(voice, "进行中");
        voice.findViewById(R.id.btn_into).performClick();
        assertEquals("未到问诊时间", ShadowToast.getTextOfLatestToast());

        voice.findViewById(R.id.tv_emergency_mobile).performClick();
        voice.onRequestPermissionsResult(MyInquiryDetailActivity.REQUEST_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("缺少打电话权限", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        voice.findViewById(R.id.tv_emergency_mobile).performClick();
        Intent call = nextStarted(voice);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());

        RecyclerView photos = voice.findViewById(R.id.recycler_photos);
        waitFor("photos", () -> photos.getChildCount() == 2);
        photos.getChildAt(1).performClick();
        Intent media = nextStarted(voice);
        assertEquals(MediaDetailsActivity.class.getName(), media.getComponent().getClassName());
        assertEquals(1, media.getIntExtra("position", -1));
    }

    // job 31: the list waiting for confirmation (PatientListActivity type 5) shows the doctor's pending inquiries
    @Test
    public void waitConfirmListShowsPendingInquiries() throws Exception {
        login(DOCTOR, 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class).putExtra("patientType", 5);
        PatientListActivity screen = open(intent);
        shown(screen, "待确认列表");
        shown(screen, "张先生");
        shown(screen, "周先生");
        assertEquals(null, find(screen.getWindow().getDecorView(), "陈女士"));
    }

    // job 32: Me → my registrations by status; a card opens the registration detail
    @Test
    public void meOpensRegistrationsByStatus() throws Exception {
        login(DOCTOR, 5);
        DoctorMainActivity main = meTab();
        clickRow(main, "我的挂号");
        Intent intent = nextStarted(main);
        assertEquals(MyRegisterListActivity.class.getName(), intent.getComponent().getClassName());
        MyRegisterListActivity list = open(intent);
        shown(list, "就诊人：吴先生");
        clickRow(list, "就诊人：李女士");
        Intent detail = nextStarted(list);
        assertEquals(RegisterDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    // job 33: registration detail from its route: accept with a time (EventBus 10028, close); refuse with a reason; time passed
    @Test
    public void registrationDetailAcceptRefuseAndTimePassed() throws Exception {
        login(DOCTOR, 5);
        MyRegisterListActivity host = Robolectric.buildActivity(MyRegisterListActivity.class).setup().get();
        SchemeRouter.getInstance().open(host, "zdhealth://my/register/detail?orderId=8001&title=待确认");
        RegisterDetailActivity detail = open(nextStarted(host));
        shown(detail, "李女士");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cl_hint).getVisibility());
        detail.findViewById(R.id.btn_sure).performClick();
        pickTimeAndConfirm();
        waitFor("accepted", detail::isFinishing);
        assertTrue(events.contains(10028));
        SchemeRouter.getInstance().open(host, "zdhealth://my/register/detail?orderId=8002&title=待确认");
        RegisterDetailActivity past = open(nextStarted(host));
        shown(past, "吴先生");
        past.findViewById(R.id.btn_sure).performClick();
        assertEquals("时间已过，无法接单", ShadowToast.getTextOfLatestToast());
        past.findViewById(R.id.btn_refuse).performClick();
        refuseWith("已停诊");
        waitFor("refused", past::isFinishing);
    }

    // job 34: a consultant's consultations from their route, a card opens the detail: countdown, room and add-case buttons, emergency call
    @Test
    public void consultantConsultationsAndDetail() throws Exception {
        login(CONSULTANT, 1);
        MyRegisterListActivity host = Robolectric.buildActivity(MyRegisterListActivity.class).setup().get();
        SchemeRouter.getInstance().open(host, "zdhealth://my/consult/home?containerId=20106&pageType=1001&appBusinessId=103");
        Intent home = nextStarted(host);
        assertEquals(MyConsultListActivity.class.getName(), home.getComponent().getClassName());
        MyConsultListActivity list = open(home);
        shown(list, "已完成");
        clickRow(list, "来访者：赵同学");
        Intent intent = nextStarted(list);
        assertEquals(MyConsultDetailActivity.class.getName(), intent.getComponent().getClassName());
        MyConsultDetailActivity detail = open(intent);
        shown(detail, "学业压力大，睡不好");
        assertEquals("进入咨询室", text(detail, R.id.btn_into));
        assertTrue(text(detail, R.id.tv_count_down_time).startsWith("距离开始还剩"));
        detail.findViewById(R.id.tv_emergency_mobile).performClick();
        detail.onRequestPermissionsResult(MyConsultDetailActivity.REQUEST_CODE_CALL_PHONE,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("缺少打电话权限", ShadowToast.getTextOfLatestToast());

        Intent done = new Intent(RuntimeEnvironment.getApplication(), MyConsultDetailActivity.class).putExtra("orderId", "co5002").putExtra("status", "3");
        MyConsultDetailActivity finished = open(done);
        shown(finished, "市心理咨询中心302室");
        assertEquals("录入个案", text(finished, R.id.btn_into));
        finished.findViewById(R.id.btn_into).performClick();
        assertEquals("com.zendemex.doctor.ui.me.CounselorCheckInActivity", nextStarted(finished).getComponent().getClassName());
    }
}
