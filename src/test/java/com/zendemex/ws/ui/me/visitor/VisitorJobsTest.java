package com.zendemex.ws.ui.me.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zendemex.doctor.R;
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
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Patients, visitors and their case files, from the doctor's main screen through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class VisitorJobsTest extends JobsTestBase {
    /**
     * Set anew before every test, and used as the starting context for routes and helpers.
     */
    private DoctorMainActivity main;

    public VisitorJobsTest() {
        whole = true;
    }

    @Before
    public void openMain() throws Exception {
        // The logged-in main screen is the starting point that every test works from.
        main = loginAsDoctor();
    }

    /** A second tap on a control that ignores taps within a second (of real time) of the last (ClickProxy). */
    private static void clickAgain(View view) throws InterruptedException {
        Thread.sleep(1000);
        view.performClick();
    }

    @Test
    public void searchMyPatientsThenChat() throws Exception {
        // The type extra picks the visitor search mode of SearchActivity.
        SearchActivity search = start(SearchActivity.class, new Intent(main, SearchActivity.class).putExtra("type", SearchActivity.visitListTitle));
        ((EditText) search.findViewById(R.id.edit_input)).setText("刘");
        tapRow(shown(search, "刘女士"));
        // The other patient must be filtered out of the results, not just listed after the match.
        assertNull(find(search.getWindow().getDecorView(), "张先生"));
        Intent chat = shadowOf(search).getNextStartedActivity();
        // The chat Intent is checked by the patient id in its URI, and its toString is the failure
        // message.
        assertTrue(chat.toString(), chat.toUri(0).contains("5002"));
    }

    @Test
    public void visitorListSearchThenCaseFileListWithFilter() throws Exception {
        // The route opens the visitor list for container 20118, whose list starts with both
        // patients.
        MyIncomeVisitorActivity visitors = route(main, "zdhealth://doctor/my/income/visitor?containerId=20118", MyIncomeVisitorActivity.class);
        shown(visitors, "张先生");
        EditText input = visitors.findViewById(R.id.edit_input);
        input.setText("刘");
        // The search runs on the Enter key, so typing alone does not filter the list.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("search", () -> find(visitors.getWindow().getDecorView(), "张先生") == null);
        tapRow(shown(visitors, "刘女士"));
        // Tapping a visitor starts that visitor's case file list.
        Intent caseList = started(visitors, MyCaseListActivity.class);

        MyCaseListActivity cases = start(MyCaseListActivity.class, caseList);
        // This visitor has one record, shown as a count and as its first session.
        shown(cases, "(1条)");
        shown(cases, "第1次 视频咨询");

        // Patient 5001 in container 20119 has two sessions of different kinds, which the filter
        // below tells apart.
        MyCaseListActivity zhang = route(main, "zdhealth://doctor/my/case/file/list?containerId=20119&userId=5001", MyCaseListActivity.class);
        shown(zhang, "第1次 语音咨询");
        shown(zhang, "第2次 视频咨询");
        shown(zhang, "(2条)");
        View filter = zhang.findViewById(R.id.tv_filter);
        // the panel opens only once the filter data has come, so tap again (a second apart) until it shows
        waitFor("filter panel", () -> {
            filter.performClick();
            return find(zhang.getWindow().getDecorView(), "视频咨询") != null;
        });
        // Choosing the video kind and confirming must remove the voice session and leave the video
        // one.
        shown(zhang, "视频咨询").performClick();
        shown(zhang, "确定").performClick();
        waitFor("filtered", () -> find(zhang.getWindow().getDecorView(), "第1次 语音咨询") == null);
        shown(zhang, "第2次 视频咨询");
    }

    @Test
    public void maintainCaseFileWithTagsAndContentThenSeeIt() throws Exception {
        DoctorMaintainCaseRecordActivity maintain = route(main, "zdhealth://doctor/case/modify/record?userId=5001", DoctorMaintainCaseRecordActivity.class);
        shown(maintain, "张先生");
        maintain.findViewById(R.id.tv_create).performClick();
        // Creating a record without visitor tags is refused first.
        toast("请填写来访者标签");

        maintain.findViewById(R.id.ll_tag).performClick();
        Intent tagIntent = started(maintain, VisitorTagActivity.class);
        VisitorTagActivity tags = start(VisitorTagActivity.class, tagIntent);
        shown(tags, "个人").performClick();
        tags.findViewById(R.id.tv_save).performClick();
        // A tag from one group alone is not enough: saving also needs a degree to be chosen.
        toast("请选择来访者程度");
        shown(tags, "中度").performClick();
        shown(tags, "在职").performClick();
        // The save button was tapped less than a second ago, so the second tap has to wait out its
        // guard.
        clickAgain(tags.findViewById(R.id.tv_save));
        assertTrue(tags.isFinishing());
        // The tag screen was started on its own, so its result is handed back to the maintain
        // screen by hand.
        shadowOf(maintain).receiveResult(tagIntent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

        // Each of the three sections opens the same writing screen; the texts at the same index
        // are what it saves.
        int[] parts = {R.id.ll_problem, R.id.ll_target, R.id.ll_plan};
        String[] texts = {"入睡困难两周", "恢复规律睡眠", "每周一次咨询"};
        for (int i = 0; i < parts.length; i++) {
            maintain.findViewById(parts[i]).performClick();
            Intent writeIntent = started(maintain, WriteCaseContentActivity.class);
            WriteCaseContentActivity write = start(WriteCaseContentActivity.class, writeIntent);
            EditText content = write.findViewById(R.id.et_content);
            if (i == 0) {
                // new char[601] gives 601 NUL characters, which replace turns into 601 copies of
                // one character, one more than the 600 the field allows.
                content.setText(new String(new char[601]).replace('\0', '字'));
                toast("文字输入超过600字");
                // The field keeps the first 600 characters and shows the over-limit toast.
                assertEquals(600, content.length());
            }
            content.setText(texts[i]);
            write.findViewById(R.id.tv_save).performClick();
            shadowOf(maintain).receiveResult(writeIntent, Activity.RESULT_OK, shadowOf(write).getResultIntent());
        }
        // A second instance is built from the same Intent only to type into its note and destroy
        // it, so the record saved below comes from the first instance.
        ActivityController<DoctorMaintainCaseRecordActivity> closed = Robolectric.buildActivity(DoctorMaintainCaseRecordActivity.class, maintain.getIntent()).setup();
        ((EditText) closed.get().findViewById(R.id.et_nick)).setText("按时复诊");
        closed.destroy(); // left within the note's 3 s unfocus delay, which must not run on the gone view
        // Moving the main looper clock forward 3 s makes the pending unfocus task due now, so any
        // error from it shows up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // tv_create was tapped earlier in this test, so the second tap waits out its guard.
        clickAgain(maintain.findViewById(R.id.tv_create));
        waitFor("created", maintain::isFinishing);
        MyIncomeVisitorActivity visitors = route(main, "zdhealth://doctor/my/income/visitor?containerId=20118", MyIncomeVisitorActivity.class);
        // The record text sits in the same row as the visitor's name, so it is found through the
        // name view's parent.
        Spanned record = (Spanned) ((TextView) ((View) shown(visitors, "张先生").getParent()).findViewById(R.id.tv_record)).getText();
        ForegroundColorSpan recorded = record.getSpans(0, record.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, record.getSpanStart(recorded)); // the count of recorded sessions is coloured
        // The first colour span runs from 0 to the slash, so in a text like 1/3 only the 1 is
        // coloured.
        assertEquals(record.toString().indexOf('/'), record.getSpanEnd(recorded));

        DoctorSeeCaseRecordActivity see = route(main, "zdhealth://doctor/case/see/record?userId=5001", DoctorSeeCaseRecordActivity.class);
        // The view screen must show all three section texts and the chosen degree.
        shown(see, "入睡困难两周");
        shown(see, "恢复规律睡眠");
        shown(see, "每周一次咨询");
        shown(see, "中度");
    }

    @Test
    public void addSessionRecordToOrderRefreshesCaseFileList() throws Exception {
        // Patient 5002 has a session with no record yet, shown by its 去记录 link.
        MyCaseListActivity cases = route(main, "zdhealth://doctor/my/case/file/list?containerId=20119&userId=5002", MyCaseListActivity.class);
        shown(cases, "去记录").performClick();
        DoctorAddCaseActivity add = next(cases, DoctorAddCaseActivity.class);
        // Save is disabled while both fields are empty.
        assertFalse(add.findViewById(R.id.tv_save).isEnabled());
        EditText note = add.findViewById(R.id.et_node);
        note.setText(new String(new char[2001]).replace('\0', '记'));
        // The note field cuts 2001 characters to 2000, and the text field below cuts 201 to 200.
        assertEquals(2000, note.length());
        EditText text = add.findViewById(R.id.et_text);
        text.setText(new String(new char[201]).replace('\0', '字'));
        assertEquals(200, text.length());
        // Only the note is replaced with short text; the text field still holds its 200 characters
        // when saving.
        note.setText("谈到工作压力");
        add.findViewById(R.id.tv_save).performClick();
        waitFor("saved", add::isFinishing);
        // The case list shows the new note once the add screen has finished, without being
        // reopened.
        shown(cases, "谈到工作压力");
    }

    @Test
    public void patientComplaintsCasesAndHistoryPrescriptions() throws Exception {
        // Mode 1 for patient 5001 lists the complaints under the 来访主诉 heading.
        PatientListActivity.Companion.start(main, 1, "5001", null, 1);
        PatientListActivity complaints = next(main, PatientListActivity.class);
        shown(complaints, "来访主诉");
        shown(complaints, "近两周入睡困难");

        PatientListActivity.Companion.start(main, 2, "5001", null, 1);
        PatientListActivity cases = next(main, PatientListActivity.class);
        shown(cases, "来访病案");
        shown(cases, "心理科");
        cases.findViewById(R.id.tv_see_detail).performClick();
        // The caseId is compared as a string, so it passes whether the extra is stored as a number
        // or as text.
        assertEquals("7001", String.valueOf(started(cases, PatientCaseDetailActivity.class).getExtras().get("caseId")));

        // Mode 4 with no patient lists history prescriptions. Quoting one there is refused because
        // no consultation has been taken on.
        PatientListActivity.Companion.start(main, 4, null, null, 1);
        PatientListActivity history = next(main, PatientListActivity.class);
        shown(history, "睡眠调理方案");
        history.findViewById(R.id.tv_quote_prescription).performClick();
        toast("未接诊，无法开方");

        // For order 2001, the last argument set to 3 gives the toast that the consultation has
        // ended, while 2 below lets quoting go ahead.
        PatientListActivity.Companion.start(main, 3, "5001", 2001L, 3);
        PatientListActivity ended = next(main, PatientListActivity.class);
        shown(ended, "睡眠调理方案");
        ended.findViewById(R.id.tv_quote_prescription).performClick();
        toast("问诊已结束，无法引入处方开方");

        PatientListActivity.Companion.start(main, 3, "5001", 2001L, 2);
        PatientListActivity open = next(main, PatientListActivity.class);
        shown(open, "睡眠调理方案");
        open.findViewById(R.id.tv_quote_prescription).performClick();
        Intent prescribe = started(open, AddOnlinePrescriptionActivity.class);
        // Quoting passes the order id and a non-empty prescription id to the prescribing screen.
        assertEquals(2001L, prescribe.getLongExtra("orderId", 0));
        assertFalse(prescribe.getStringExtra("prescriptionId").isEmpty());
    }
}
