/*
 * Covers the consultant's settle-in screens, the older profile editor and the picture viewer. Each
 * test is logged in as the role 1 account by the @Before method, which also grants camera and
 * storage permissions. Pictures are small files written to the cache dir by picture(). They reach
 * screens as activity results, either through receiveResult or through the base's result helper,
 * so no real camera or gallery runs. Most tests first trigger each validation toast, then fill the
 * fields, save, and read the stored resume back through getPersonalResume to confirm what reached
 * the backend.
 */
package com.zendemex.ws.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.ui.applyconsult.ApplyViewModel;
import com.zendemex.doctor.ui.applyconsult.UpLoadIdCardActivity;
import com.zendemex.doctor.ui.applyconsult.camera.TakePhotoIdCardActivity;
import com.zendemex.doctor.ui.me.BigPicActivity;
import com.zendemex.doctor.ui.me.EditUserInfoActivity;
import com.zendemex.ws.bean.MyResumeInfoParser;
import com.zendemex.ws.bean.TagParser;
import com.zendemex.ws.ui.applyconsult.AddCaseTrainingServiceCertificateActivity;
import com.zendemex.ws.ui.applyconsult.AddExpertiseAreasActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The consultant's settle-in pages (ID card, certificate entries, expertise tags), the old profile editor, the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class ResumeJobsTest extends JobsTestBase {
    /**
     * Every picture file, intent and permission grant in this class goes through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    public ResumeJobsTest() {
        // The inherited whole flag is set for every test, since JUnit builds a new instance per
        // test method.
        whole = true;
    }

    @Before
    public void loginAsConsultant() throws Exception {
        // Runs before each test, so each one starts logged in as the role 1 account, with
        // permissions granted so picture flows never stop at a permission request.
        login("13800000001", 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private MyResumeInfoParser resume() throws Exception {
        // Reads the stored resume from the backend; tests call it after saving to check what the
        // server kept.
        return call(c -> Api.Companion.service().getPersonalResume(c));
    }

    /**
     * Writes the same four bytes under the given name in the cache dir, replacing any file of that
     * name. Tests later match uploaded URLs by the name's ending.
     */
    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return file;
    }

    @Test
    public void idCardPhotosAreTakenUploadedAndSavedAfterTheirChecks() throws Exception {
        UpLoadIdCardActivity card = start(UpLoadIdCardActivity.class, new Intent(app, UpLoadIdCardActivity.class));
        click(card.findViewById(R.id.btn_commit));
        assertTrue(ShadowToast.showedToast("请上传身份证正面"));
        String[] sides = {"front.jpg", "back.jpg"};
        int[] cards = {R.id.rl_card1, R.id.rl_card2};
        // Handles each side in turn: open its card, choose the camera option, start the recorded
        // camera intent, press the shutter, and feed a path back as the result.
        for (int i = 0; i < 2; i++) {
            click(card.findViewById(cards[i]));
            tap(dialog(), "拍摄身份证");
            Intent camera = shadowOf(card).getNextStartedActivity();
            TakePhotoIdCardActivity take = start(TakePhotoIdCardActivity.class, camera);
            take.findViewById(R.id.btv_mack).performClick();
            assertTrue(take.isFinishing());
            // receiveResult delivers the camera's result to the card screen as if the camera had
            // returned, with RESULT_CODE and a "path" extra pointing at the picture file.
            shadowOf(card).receiveResult(camera, TakePhotoIdCardActivity.RESULT_CODE,
                    new Intent().putExtra("path", picture(sides[i]).getPath()));
            // side is copied into a final local because the lambda cannot capture the changing
            // loop variable.
            int side = i;
            // The re-upload label for the side becomes visible once that side's upload has
            // finished.
            waitFor("side uploaded", () -> card.findViewById(side == 0 ? R.id.tv_re_upload1 : R.id.tv_re_upload2).isShown());
            if (i == 0) {
                // Committing with only the front uploaded must report the missing back side.
                click(card.findViewById(R.id.btn_commit));
                assertTrue(ShadowToast.showedToast("请上传身份证反面"));
            }
        }
        click(card.findViewById(R.id.btn_commit));
        waitFor("submitted", card::isFinishing);
        MyResumeInfoParser saved = resume();
        // The stored URLs end with the file names, which shows each side was saved to its own
        // field.
        assertTrue(saved.identityCardPortrait.endsWith("front.jpg"));
        assertTrue(saved.identityCardNationalEmblem.endsWith("back.jpg"));
    }

    @Test
    public void certificateEntryIsCheckedThenSavedToTheResume() throws Exception {
        // Position -1 opens the screen to add a new certificate rather than edit one already
        // stored.
        Intent intent = new Intent(app, AddCaseTrainingServiceCertificateActivity.class)
                .putExtra("type", AddCaseTrainingServiceCertificateActivity.CERTIFICATE_TYPE).putExtra("position", -1);
        AddCaseTrainingServiceCertificateActivity entry = start(AddCaseTrainingServiceCertificateActivity.class, intent);
        click(entry.findViewById(R.id.btn_save));
        assertTrue(ShadowToast.showedToast("请输入资质名称"));
        // Title first: saving without one gives the title toast, and after a title is chosen the
        // next save complains about the missing picture.
        click(entry.findViewById(R.id.rl_certificate_title_name));
        tap(dialog(), "国家二级心理咨询师");
        ((EditText) entry.findViewById(R.id.et_name1)).setText("A-1024");
        click(entry.findViewById(R.id.btn_save));
        assertTrue(ShadowToast.showedToast("请上传证书"));
        // A gallery-style result with request code 23 and the file URI as data adds the
        // certificate picture.
        result(entry, 23, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("cert.jpg"))));
        // One child in the picture row means the upload finished and the image was added.
        waitFor("certificate image", () -> ((LinearLayout) entry.findViewById(R.id.ll_certificate)).getChildCount() == 1);
        click(entry.findViewById(R.id.btn_save));
        waitFor("saved", entry::isFinishing);
        MyResumeInfoParser saved = resume();
        assertEquals("国家二级心理咨询师", saved.certificates.get(0).name);
        assertTrue(saved.certificates.get(0).certificateUrl.get(0).endsWith("cert.jpg"));
    }

    @Test
    public void expertiseTagsAreLimitedToTenAndSaved() throws Exception {
        AddExpertiseAreasActivity areas = start(AddExpertiseAreasActivity.class, new Intent(app, AddExpertiseAreasActivity.class));
        RecyclerView sorts = areas.findViewById(R.id.recycler_sort);
        // Waits until the categories have loaded and their rows are laid out, since row 0 is
        // clicked below.
        waitFor("categories", () -> sorts.getAdapter() != null && sorts.getAdapter().getItemCount() > 0 && sorts.getChildCount() > 0);
        // the stand-in's categories have few tags: the first gets eleven, to reach the limit of ten
        java.util.List<TagParser> tags = new ViewModelProvider(areas).get(ApplyViewModel.class).getAreasTagList().getValue().get(0).doctorTagTreeList;
        // Pads the first category's live tag list, held by the ViewModel, up to 11 entries; a list
        // that already has 11 or more is left as it is.
        for (int i = tags.size(); i < 11; i++) {
            TagParser tag = new TagParser();
            tag.tagId = 900 + i;
            tag.name = "标签" + i;
            tags.add(tag);
        }
        // Opening the first category shows the padded tags in the child list.
        sorts.getChildAt(0).performClick();
        waitFor("sub tags", () -> areas.findViewById(R.id.recycler_child_sort) != null
                && ((RecyclerView) areas.findViewById(R.id.recycler_child_sort)).getChildCount() > 0);
        RecyclerView children = areas.findViewById(R.id.recycler_child_sort);
        // Each of 11 tags is clicked. Scrolling and idling the main looper first make sure the
        // holder at position i exists before findViewHolderForAdapterPosition is called.
        for (int i = 0; i < 11; i++) {
            children.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            children.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // The count stops at 10; the eleventh click is refused with the limit toast.
        assertEquals("已选 (10)", ((TextView) areas.findViewById(R.id.tv_child_select_areas_num)).getText().toString());
        assertTrue(ShadowToast.showedToast("最多选择10个标签"));
        // The first save returns to the categories and the second one stores the selection, so
        // both are needed.
        areas.findViewById(R.id.ll_save).performClick();
        waitFor("back on the categories", () -> areas.findViewById(R.id.recycler_sort) != null);
        areas.findViewById(R.id.ll_save).performClick();
        waitFor("saved", areas::isFinishing);
        // The stored category holds exactly the 10 accepted tags.
        assertEquals(10, resume().areasTags.get(0).doctorTagTreeList.size());
    }

    @Test
    public void oldProfileEditorChecksTheNicknameAndSavesIt() throws Exception {
        EditUserInfoActivity edit = start(EditUserInfoActivity.class, new Intent(app, EditUserInfoActivity.class));
        click(edit.findViewById(com.zendemex.doctor.health_ui.R.id.btn_save));
        // Saving with nothing changed is refused before the nickname length is checked.
        assertTrue(ShadowToast.showedToast("没有修改任何信息"));
        ((EditText) edit.findViewById(R.id.edit_name)).setText("王");
        click(edit.findViewById(com.zendemex.doctor.health_ui.R.id.btn_save));
        // A one-character nickname is refused; the toast states the allowed length of 2 to 10
        // characters.
        assertTrue(ShadowToast.showedToast("昵称请输入2-10个字符"));
        ((EditText) edit.findViewById(R.id.edit_name)).setText("王心理");
        click(edit.findViewById(com.zendemex.doctor.health_ui.R.id.btn_save));
        waitFor("saved", edit::isFinishing);
        // After a valid save, the new nickname is in the CurrentData member, not only on the
        // server.
        assertEquals("王心理", CurrentData.user().getMemberBean().getNickName());
    }

    @Test
    public void pictureViewerReplacesThePictureAfterACrop() throws Exception {
        // A plain Activity serves only as the caller that start3 launches the viewer from.
        Activity from = start(Activity.class, new Intent());
        BigPicActivity.Companion.start3(from, "http://example.invalid/a.jpg", true);
        BigPicActivity big = start(BigPicActivity.class, shadowOf(from).getNextStartedActivity());
        // With the last start3 argument true, the viewer shows its toolbar.
        assertTrue(big.findViewById(R.id.toolbar).isShown());
        result(big, 24, Activity.RESULT_CANCELED, null); // the camera came back cancelled: nothing is cropped
        assertNull(shadowOf(big).getNextStartedActivity());
        // A crop result without an output URI is refused with a toast asking for another photo.
        result(big, UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowToast.showedToast("请重新选择照片"));
        result(big, UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture("new.jpg"))));
        // Once the cropped file is uploaded, the viewer sets RESULT_UPLOADED with the new link as
        // "linkUrl".
        waitFor("uploaded", () -> shadowOf(big).getResultCode() == BigPicActivity.RESULT_UPLOADED);
        assertTrue(shadowOf(big).getResultIntent().getStringExtra("linkUrl").endsWith("new.jpg"));
    }
}
