package com.zendemex.ws.ui.me.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.DoctorInfoBean;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.doctor.AddOnlinePrescriptionActivity;
import com.zendemex.ws.ui.doctor.PatientCaseDetailActivity;
import com.zendemex.ws.ui.doctor.PatientListActivity;
import com.zendemex.ws.ui.me.visitor.list.MyCaseListActivity;
import com.zendemex.ws.ui.me.visitor.list.MyIncomeVisitorActivity;
import com.zendemex.ws.ui.me.visitor.record.DoctorMaintainCaseRecordActivity;
import com.zendemex.ws.ui.me.visitor.record.DoctorSeeCaseRecordActivity;
import com.zendemex.ws.ui.me.visitor.tag.VisitorTagActivity;
import com.zendemex.ws.ui.patient.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.card.factory.SchemeRouter;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;

/** Jobs 52-58: patients, visitors and their case files, from the doctor's main screen through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class VisitorJobsTest {
    private Backend backend;
    private DoctorMainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        main = loginAsDoctor(backend);
    }

    /** The SMS login of the stand-in's doctor as the login page does it, then the main screen the app opens. */
    public static DoctorMainActivity loginAsDoctor(Backend backend) throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        UserDefaults.getInstance().setValue("privateNotice", 1);
        Robolectric.buildActivity(DoctorMainActivity.class, new Intent()).setup();
        waitFor("remote config", () -> CurrentData.remoteConfig().get() != null && CurrentData.remoteConfig().get().setting != null);
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800000002");
        params.put("country", "86");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode("13800000002"));
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(login.getData());
        ResponseBean<DoctorInfoBean> doctor = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().getDoctorInfo(c));
        CurrentData.user().updateDoctorInfo(doctor.getData());
        return Robolectric.buildActivity(DoctorMainActivity.class, new Intent()).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        CurrentData.getInstance().clear();
        backend.stop();
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
        }
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View shown(Activity screen, String text) throws InterruptedException {
        View[] found = new View[1];
        waitFor("\"" + text + "\" on " + screen.getClass().getSimpleName(), () -> (found[0] = find(screen.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Taps a list row: the row of the RecyclerView that holds the view, else the view itself. */
    public static void tap(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        (row.getParent() instanceof androidx.recyclerview.widget.RecyclerView ? row : view).performClick();
    }

    /** A second tap on a control that ignores taps within a second (of real time) of the last (ClickProxy). */
    public static void clickAgain(View view) throws InterruptedException {
        Thread.sleep(1000);
        view.performClick();
    }

    public static Intent next(Activity from, Class<?> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("next screen of " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    public static <T extends Activity> T route(Activity main, String url, Class<T> type) throws InterruptedException {
        SchemeRouter.getInstance().open(main, url);
        return open(type, next(main, type));
    }

    public static void toast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // job 52
    @Test
    public void searchMyPatientsThenChat() throws Exception {
        SearchActivity search = open(SearchActivity.class, new Intent(main, SearchActivity.class).putExtra("type", SearchActivity.visitListTitle));
        ((EditText) search.findViewById(R.id.edit_input)).setText("刘");
        tap(shown(search, "刘女士"));
        assertNull(find(search.getWindow().getDecorView(), "张先生"));
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertTrue(chat.toString(), chat.toUri(0).contains("5002"));
    }

    // jobs 53, 54
    @Test
    public void visitorListSearchThenCaseFileListWithFilter() throws Exception {
        MyIncomeVisitorActivity visitors = route(main, "zdhealth://doctor/my/income/visitor?containerId=20118", MyIncomeVisitorActivity.class);
        shown(visitors, "张先生");
        EditText input = visitors.findViewById(R.id.edit_input);
        input.setText("刘");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("search", () -> find(visitors.getWindow().getDecorView(), "张先生") == null);
        tap(shown(visitors, "刘女士"));
        Intent caseList = next(visitors, MyCaseListActivity.class);

        MyCaseListActivity cases = open(MyCaseListActivity.class, caseList);
        shown(cases, "(1条)");
        shown(cases, "第1次 视频咨询");

        MyCaseListActivity zhang = route(main, "zdhealth://doctor/my/case/file/list?containerId=20119&userId=5001", MyCaseListActivity.class);
        shown(zhang, "第1次 语音咨询");
        shown(zhang, "第2次 视频咨询");
        shown(zhang, "(2条)");
        zhang.findViewById(R.id.tv_filter).performClick();
        shown(zhang, "视频咨询").performClick();
        shown(zhang, "确定").performClick();
        waitFor("filtered", () -> find(zhang.getWindow().getDecorView(), "第1次 语音咨询") == null);
        shown(zhang, "第2次 视频咨询");
    }

    // jobs 56, 55
    @Test
    public void maintainCaseFileWithTagsAndContentThenSeeIt() throws Exception {
        DoctorMaintainCaseRecordActivity maintain = route(main, "zdhealth://doctor/case/modify/record?userId=5001", DoctorMaintainCaseRecordActivity.class);
        shown(maintain, "张先生");
        maintain.findViewById(R.id.tv_create).performClick();
        toast("请填写来访者标签");

        maintain.findViewById(R.id.ll_tag).performClick();
        Intent tagIntent = next(maintain, VisitorTagActivity.class);
        VisitorTagActivity tags = open(VisitorTagActivity.class, tagIntent);
        shown(tags, "个人").performClick();
        tags.findViewById(R.id.tv_save).performClick();
        toast("请选择来访者程度");
        shown(tags, "中度").performClick();
        shown(tags, "在职").performClick();
        clickAgain(tags.findViewById(R.id.tv_save));
        assertTrue(tags.isFinishing());
        shadowOf(maintain).receiveResult(tagIntent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

        int[] parts = {R.id.ll_problem, R.id.ll_target, R.id.ll_plan};
        String[] texts = {"入睡困难两周", "恢复规律睡眠", "每周一次咨询"};
        for (int i = 0; i < parts.length; i++) {
            maintain.findViewById(parts[i]).performClick();
            Intent writeIntent = next(maintain, WriteCaseContentActivity.class);
            WriteCaseContentActivity write = open(WriteCaseContentActivity.class, writeIntent);
            EditText content = write.findViewById(R.id.et_content);
            if (i == 0) {
                content.setText(new String(new char[601]).replace('\0', '字'));
                toast("文字输入超过600字");
                assertEquals(600, content.length());
            }
            content.setText(texts[i]);
            write.findViewById(R.id.tv_save).performClick();
            shadowOf(maintain).receiveResult(writeIntent, Activity.RESULT_OK, shadowOf(write).getResultIntent());
        }
        clickAgain(maintain.findViewById(R.id.tv_create));
        waitFor("created", maintain::isFinishing);

        DoctorSeeCaseRecordActivity see = route(main, "zdhealth://doctor/case/see/record?userId=5001", DoctorSeeCaseRecordActivity.class);
        shown(see, "入睡困难两周");
        shown(see, "恢复规律睡眠");
        shown(see, "每周一次咨询");
        shown(see, "中度");
    }

    // job 57
    @Test
    public void addSessionRecordToOrderRefreshesCaseFileList() throws Exception {
        MyCaseListActivity cases = route(main, "zdhealth://doctor/my/case/file/list?containerId=20119&userId=5002", MyCaseListActivity.class);
        shown(cases, "去记录").performClick();
        DoctorAddCaseActivity add = open(DoctorAddCaseActivity.class, next(cases, DoctorAddCaseActivity.class));
        EditText note = add.findViewById(R.id.et_node);
        note.setText(new String(new char[2001]).replace('\0', '记'));
        assertEquals(2000, note.length());
        EditText text = add.findViewById(R.id.et_text);
        text.setText(new String(new char[201]).replace('\0', '字'));
        assertEquals(200, text.length());
        note.setText("谈到工作压力");
        add.findViewById(R.id.tv_save).performClick();
        waitFor("saved", add::isFinishing);
        shown(cases, "谈到工作压力");
    }

    // job 58
    @Test
    public void patientComplaintsCasesAndHistoryPrescriptions() throws Exception {
        PatientListActivity.Companion.start(main, 1, "5001", null, 1);
        PatientListActivity complaints = open(PatientListActivity.class, next(main, PatientListActivity.class));
        shown(complaints, "来访主诉");
        shown(complaints, "近两周入睡困难");

        PatientListActivity.Companion.start(main, 2, "5001", null, 1);
        PatientListActivity cases = open(PatientListActivity.class, next(main, PatientListActivity.class));
        shown(cases, "来访病案");
        shown(cases, "心理科");
        cases.findViewById(R.id.tv_see_detail).performClick();
        assertEquals("7001", String.valueOf(next(cases, PatientCaseDetailActivity.class).getExtras().get("caseId")));

        PatientListActivity.Companion.start(main, 4, null, null, 1);
        PatientListActivity history = open(PatientListActivity.class, next(main, PatientListActivity.class));
        shown(history, "睡眠调理方案");
        history.findViewById(R.id.tv_quote_prescription).performClick();
        toast("未接诊，无法开方");

        PatientListActivity.Companion.start(main, 3, "5001", 2001L, 3);
        PatientListActivity ended = open(PatientListActivity.class, next(main, PatientListActivity.class));
        shown(ended, "睡眠调理方案");
        ended.findViewById(R.id.tv_quote_prescription).performClick();
        toast("问诊已结束，无法引入处方开方");

        PatientListActivity.Companion.start(main, 3, "5001", 2001L, 2);
        PatientListActivity open = open(PatientListActivity.class, next(main, PatientListActivity.class));
        shown(open, "睡眠调理方案");
        open.findViewById(R.id.tv_quote_prescription).performClick();
        Intent prescribe = next(open, AddOnlinePrescriptionActivity.class);
        assertEquals(2001L, prescribe.getLongExtra("orderId", 0));
        assertFalse(prescribe.getStringExtra("prescriptionId").isEmpty());
    }
}
