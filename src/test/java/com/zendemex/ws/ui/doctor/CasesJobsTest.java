/*
 * Runs the doctor's case, prescription and e-signature screens against the backend, starting every
 * test from the main screen that loginAsDoctor returns in @Before. The constructor sets the base
 * class's whole flag. caseOnServer reads case 7001 back through the hospital API, so checks see
 * what the screens saved. pickDiagnosis types a keyword into the diagnosis field and taps the
 * matching search row. The @After hook clears the test certificate on BJCASDK, so no certificate
 * carries over between tests.
 */
package com.zendemex.ws.ui.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.ws.bean.PatientCaseBean;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.me.DoctorSettingActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.org.bjca.sdk.core.kit.BJCASDK;

/** Patient cases, online prescriptions and the e-signature, from the doctor's main screen through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class CasesJobsTest extends JobsTestBase {
    /**
     * Set anew before each test by openMain.
     */
    private DoctorMainActivity main;

    public CasesJobsTest() {
        whole = true;
    }

    @Before
    public void openMain() throws Exception {
        main = loginAsDoctor();
    }

    @After
    public void noCertificate() {
        BJCASDK.setTestCertificate(null, 0);
    }

    /**
     * Reads case 7001 as the backend now stores it, so the assertions check what the save sent
     * rather than what the screen shows.
     */
    private static PatientCaseBean caseOnServer() throws InterruptedException {
        return call(c -> Api.Companion.hospitalApi().getCaseById("7001", c));
    }

    private static void pickDiagnosis(Activity screen, String keyword, String name) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.ed_clinical_diagnosis)).setText(keyword);
        // Taps the search row carrying the full name; for example 焦虑 finds 广泛性焦虑障碍, which is saved
        // with code F41.1.
        tapRow(shown(screen, name));
    }

    @Test
    public void editPatientCaseDiagnosisFromIcd10Search() throws Exception {
        AddPatientCaseActivity edit = route(main, "zdhealth://doctor/addCase?caseId=7001", AddPatientCaseActivity.class);
        shown(edit, "心理科");
        // Saving with no diagnosis is refused with a toast asking for the clinical diagnosis.
        edit.findViewById(R.id.btn_save).performClick();
        toast("请填写临床诊断");
        pickDiagnosis(edit, "焦虑", "广泛性焦虑障碍");
        edit.findViewById(R.id.btn_save).performClick();
        waitFor("saved", edit::isFinishing);
        // Both the diagnosis name and its ICD-10 code reach the server.
        assertEquals("广泛性焦虑障碍", caseOnServer().diagnosisResult);
        assertEquals("F41.1", caseOnServer().diagnosisResultCode);

        AddPatientCaseActivity again = route(main, "zdhealth://doctor/addCase?caseId=7001", AddPatientCaseActivity.class);
        shown(again, "广泛性焦虑障碍"); // the stored diagnosis is the selected tag, so saving needs no new pick
        again.findViewById(R.id.btn_save).performClick();
        waitFor("saved again", again::isFinishing);
        assertEquals("F41.1", caseOnServer().diagnosisResultCode);
    }

    @Test
    public void viewPatientCase() throws Exception {
        PatientCaseDetailActivity.Companion.start(main, 7001);
        PatientCaseDetailActivity detail = next(main, PatientCaseDetailActivity.class);
        shown(detail, "心理科");
        shown(detail, "2026-12-10");
    }

    @Test
    public void quoteHistoryPrescriptionSignAndSaveThenConfirm() throws Exception {
        // Launched with p8001, the second step is filled from the quoted prescription, as the drug
        // and suggestion rows show.
        AddOnlinePrescriptionActivity.Companion.launch(main, 2001L, "p8001", true);
        AddOnlinePrescriptionActivity write = next(main, AddOnlinePrescriptionActivity.class);
        shown(write, "失眠");
        write.findViewById(R.id.btn_goon).performClick();
        shown(write, "佐匹克隆片");
        shown(write, "规律作息"); // the quoted suggestion, not the scenario name
        write.findViewById(R.id.btn_save).performClick();
        toast("保存成功");
        Intent confirm = started(write, WebActivity.class);
        assertTrue(confirm.getStringExtra("url").startsWith("zdhealth://prescription/confirm?prescriptionId="));
        // Returning RESULT_OK with type 1 from the confirm page makes the writing page finish.
        shadowOf(write).receiveResult(confirm, Activity.RESULT_OK, new Intent().putExtra("type", 1));
        assertTrue(write.isFinishing());
    }

    @Test
    public void newPrescriptionNeedsDiagnosisAndCompleteDrugs() throws Exception {
        // With null in place of p8001 nothing is quoted, so the second step starts without a
        // diagnosis or drugs.
        AddOnlinePrescriptionActivity.Companion.launch(main, 2001L, null, true);
        AddOnlinePrescriptionActivity write = next(main, AddOnlinePrescriptionActivity.class);
        write.findViewById(R.id.btn_goon).performClick();
        // The second step appears after the click, so the test polls until its save button exists.
        waitFor("second step", () -> write.findViewById(R.id.btn_save) != null);
        write.findViewById(R.id.btn_save).performClick();
        toast("请填写临床诊断");
        pickDiagnosis(write, "失眠", "非器质性失眠症");
        write.findViewById(R.id.btn_save).performClick();
        toast("药品请填写完整");
        EditText drug = write.findViewById(R.id.ed_drug_name);
        // A drug the search finds but that is not maintained is refused with a toast; only a
        // maintained drug plus a dose per use lets the save succeed.
        drug.setText("安神");
        tapRow(shown(write, "安神补脑液"));
        toast("该药品未维护，请选择其他药品");
        drug.setText("佐匹克隆");
        tapRow(shown(write, "佐匹克隆片"));
        ((EditText) write.findViewById(R.id.ed_every_num)).setText("1");
        write.findViewById(R.id.btn_save).performClick();
        toast("保存成功");
    }

    @Test
    public void signatureStampAndCertificateRenewal() throws Exception {
        DoctorSettingActivity settings = start(DoctorSettingActivity.class, new Intent(main, DoctorSettingActivity.class));
        settings.findViewById(R.id.item_see_sign).performClick();
        // With no certificate, the page asks to download one for the doctor's number 13800000002.
        waitFor("no certificate: download asked", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("无法为 13800000002 下载证书"));

        // With 365 as the second value the stamp flow proceeds, while 10 in the last block makes
        // the page ask to download the certificate again.
        BJCASDK.setTestCertificate("bjca-d1002", 365);
        settings.findViewById(R.id.item_see_sign).performClick();
        toast("用户个人签章图片未设置");
        // Closing the dialog about the unset stamp leads to a stamp being drawn, and the test
        // polls until the SDK returns a non-empty stamp.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        waitFor("stamp drawn", () -> !BJCASDK.getInstance().getStampPic(settings).isEmpty());
        settings.findViewById(R.id.item_see_sign).performClick();
        waitFor("stamp shown", () -> ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.id_stamp_pic)).getDrawable() != null);

        BJCASDK.setTestCertificate("bjca-d1002", 10);
        // Reset so that an earlier toast containing 下载证书 cannot satisfy the final wait.
        ShadowToast.reset();
        settings.findViewById(R.id.item_see_sign).performClick();
        waitFor("renewal asked", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载证书"));
    }
}
