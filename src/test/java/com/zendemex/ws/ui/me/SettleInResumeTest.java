/*
 * Robolectric tests for a consultant's settle-in résumé and intro video, run against the shared
 * backend while logged in as a consultant. The résumé test clicks apply again and again, and each
 * click must show the toast for the next missing or invalid field, so the toasts follow the form's
 * order of checks. Steps that would go through pickers or uploads are skipped by writing the
 * fields straight to the backend with savePersonalResume2. After that, form.onSuccess gets the
 * same EventBusBean so the form reads the résumé again. Both tests end by reading the résumé from
 * the backend to confirm what was stored.
 */
package com.zendemex.ws.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.ui.applyconsult.ModifyUserInfoActivity;
import com.zendemex.doctor.ui.applyconsult.MyResumeActivity;
import com.zendemex.doctor.ui.applyconsult.UpLoadVCRActivity;
import com.zendemex.ws.bean.MyResumeInfoParser;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/** The settle-in résumé (its checks, then the submit) and its intro video with cover. */
@RunWith(RobolectricTestRunner.class)
public class SettleInResumeTest extends JobsTestBase {
    /**
     * The application context is used to build intents and as the cache folder for the test files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loginAsConsultant() throws Exception {
        login("13800000001", 1);
    }

    private MyResumeInfoParser resume() throws Exception {
        // Reads the stored résumé through the app's own Api service, so the assertions see what
        // the server kept and not just the screen.
        return call(c -> Api.Companion.service().getPersonalResume(c));
    }

    private void save(Map<String, Object> fields) throws Exception {
        // Writes fields straight to the backend, so the test can skip picker and upload screens
        // that it does not drive.
        call(c -> Api.Companion.service().savePersonalResume2(fields, c));
    }

    private void applyExpecting(MyResumeActivity form, String toast) {
        // ShadowToast.showedToast checks every toast shown so far, not only the latest one. A
        // message that was already shown earlier would still pass, so each expected text here is
        // new at its step.
        click(form.findViewById(R.id.ll_apply_now));
        assertTrue(ShadowToast.showedToast(toast));
    }

    @Test
    public void resumeIsCheckedFieldByFieldThenSubmitted() throws Exception {
        MyResumeActivity form = start(MyResumeActivity.class, new Intent(app, MyResumeActivity.class));
        // The phone number appears once the résumé has loaded; clicking apply before that would
        // test an empty form.
        waitFor("résumé read", () -> "13800000001".contentEquals(((TextView) form.findViewById(R.id.tv_phone_number)).getText()));
        applyExpecting(form, "请输入个人寄语");
        form.findViewById(R.id.tv_desc).performClick();
        Intent modify = shadowOf(form).getNextStartedActivity();
        // The motto editor is started by hand from the Intent the form sent, because Robolectric
        // does not launch it.
        ModifyUserInfoActivity motto = start(ModifyUserInfoActivity.class, modify);
        ((EditText) motto.findViewById(R.id.edit_input)).setText("倾听与陪伴");
        click(motto.findViewById(R.id.tv_sure));
        waitFor("motto saved", motto::isFinishing);
        // The form shows the new motto only after the save has finished and it refreshes.
        waitFor("motto shown", () -> "倾听与陪伴".contentEquals(((TextView) form.findViewById(R.id.tv_desc)).getText()));
        form.findViewById(R.id.tv_change_phone).performClick();
        ModifyUserInfoActivity phone = start(ModifyUserInfoActivity.class, shadowOf(form).getNextStartedActivity());
        ((EditText) phone.findViewById(R.id.edit_input)).setText("");
        click(phone.findViewById(R.id.tv_sure));
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast()); // a blank number is not sent
        // The phone editor stays open after the refusal.
        assertFalse(phone.isFinishing());
        applyExpecting(form, "请输入邮箱地址");
        ((EditText) form.findViewById(R.id.ed_email)).setText("wang.example");
        // Text with no @ passes the empty check but fails the format check.
        applyExpecting(form, "请输入正确的邮箱地址");
        ((EditText) form.findViewById(R.id.ed_email)).setText("wang@example.com");
        applyExpecting(form, "请选择省、市、区");
        Map<String, Object> fields = new HashMap<>();
        fields.put("provinceId", "11");
        fields.put("cityId", "1101");
        fields.put("districtId", "110101");
        save(fields);
        // The form reads the résumé again only when it gets this event, so each direct save is
        // followed by it.
        form.onSuccess(new com.zendemex.doctor.bean.EventBusBean(10026));
        // Province 11 is shown by a name starting with 北京市, so the region ids given to the backend
        // are resolved to names.
        waitFor("region shown", () -> ((TextView) form.findViewById(R.id.tv_province)).getText().toString().startsWith("北京市"));
        ((EditText) form.findViewById(R.id.ed_adress)).setText("东城区一号");
        ((EditText) form.findViewById(R.id.ed_id_card_num)).setText("1101");
        // A four-digit number is refused, while the 18-character number below, ending in X,
        // passes.
        applyExpecting(form, "请输入正确的身份证号码");
        ((EditText) form.findViewById(R.id.ed_id_card_num)).setText("11010519491231002X");
        applyExpecting(form, "请上传身份证照片");
        fields.clear();
        fields.put("identityCardPortrait", "http://oss/front.jpg");
        fields.put("identityCardNationalEmblem", "http://oss/back.jpg");
        save(fields);
        form.onSuccess(new com.zendemex.doctor.bean.EventBusBean(10026));
        waitFor("ID photos shown", () -> "已上传".contentEquals(((TextView) form.findViewById(R.id.tv_id_card_upload)).getText()));
        applyExpecting(form, "请添加从业开始时间");
        form.findViewById(R.id.rl_work_start_time).performClick();
        // The date dialog is confirmed with its default choice.
        dialog().findViewById(R.id.btn_ok).performClick();
        // The saved working years come from the server. A failed read counts as not yet, so
        // waitFor keeps trying instead of ending the test.
        waitFor("work start saved", () -> { try { return resume().workingYears > 0; } catch (Exception e) { return false; } });
        ((EditText) form.findViewById(R.id.ed_desc_myself)).setText("十年咨询经验");
        applyExpecting(form, "请添加资格证书");
        fields.clear();
        // Certificates are stored as a JSON string holding the name, number and image list.
        fields.put("certificates", "{\"name\":\"注册心理师\",\"number\":\"R-1\",\"certificateUrl\":[\"http://oss/c.jpg\"]}");
        fields.put("covers", "[]"); // a saved résumé without an avatar is still submitted
        save(fields);
        form.onSuccess(new com.zendemex.doctor.bean.EventBusBean(10026));
        // The no-certificate placeholder is hidden once the form has reloaded the certificate.
        waitFor("certificate shown", () -> !form.findViewById(R.id.tv_not_data_certificate).isShown());
        click(form.findViewById(R.id.ll_apply_now));
        // The last apply click passes every check, so the form submits and closes.
        waitFor("submitted", form::isFinishing);
        MyResumeInfoParser saved = resume();
        assertEquals("wang@example.com", saved.mail);
        assertEquals("11010519491231002X", saved.identityCard);
        assertEquals("十年咨询经验", saved.content);
    }

    @Test
    public void introVideoNeedsVideoUnder150MAndACover() throws Exception {
        UpLoadVCRActivity vcr = start(UpLoadVCRActivity.class, new Intent(app, UpLoadVCRActivity.class));
        click(vcr.findViewById(R.id.ll_commit));
        // Committing before any video is picked is refused with this toast.
        assertEquals("请上传介绍短片", ShadowToast.getTextOfLatestToast());
        File big = new File(app.getCacheDir(), "big.mp4");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // setLength makes a 151 MiB file (158,334,976 bytes) without writing data, which is
            // just over the 150M limit the toast names.
            file.setLength(151L * 1024 * 1024);
        }
        result(vcr, UpLoadVCRActivity.REQUEST_PICK_VIDEO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        // The oversized video is refused as soon as it is picked, before any upload.
        assertEquals("介绍短片不能超过150M", ShadowToast.getTextOfLatestToast());
        big.delete();
        File clip = new File(app.getCacheDir(), "intro.mp4");
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // A 2048-byte clip is far below the limit, so it is accepted and uploaded.
            file.setLength(2048);
        }
        result(vcr, UpLoadVCRActivity.REQUEST_PICK_VIDEO, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // The pause gives the upload time to start on its own thread before polling begins.
        Thread.sleep(500);
        // Each poll clicks commit again. While the video is still missing the toast asks for the
        // video, and once it is uploaded the toast changes to ask for the cover.
        waitFor("video uploaded", () -> { click(vcr.findViewById(R.id.ll_commit)); return "请上传介绍短片封面".equals(ShadowToast.getTextOfLatestToast()); });
        vcr.findViewById(R.id.tv_cover_re_upload).performClick();
        File cover = new File(app.getCacheDir(), "cover.jpg");
        try (RandomAccessFile file = new RandomAccessFile(cover, "rw")) {
            file.setLength(64);
        }
        // The cover comes back as a crop result, with the image URI under UCrop's output extra.
        result(vcr, UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cover)));
        Thread.sleep(500);
        // Commit is clicked again until the cover upload is done and the screen closes.
        waitFor("submitted", () -> { click(vcr.findViewById(R.id.ll_commit)); return vcr.isFinishing(); });
        MyResumeInfoParser saved = resume();
        // The stored addresses end with the local file names, so each upload keeps its file name.
        assertTrue(saved.introductionVideo.endsWith("intro.mp4"));
        assertTrue(saved.introductionImage.endsWith("cover.jpg"));
    }
}
