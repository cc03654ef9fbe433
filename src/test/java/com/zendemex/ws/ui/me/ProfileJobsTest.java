/*
 * Drives the Me tab of DoctorMainActivity and the screens it opens against the inherited backend,
 * with the whole flag set in the constructor. A test logs in with a mobile and role, starts the
 * main screen, and taps the "我的" tab label. Role 5 gets a DoctorMeFragment and role 1 a
 * ConsultMeFragment. It then waits for the data the backend returns and checks the intents
 * started, the values kept in ChatPrefs and UserDefaults, and the records read back through Api
 * calls. Screens opened by a tap are taken over with next or started, then start, because
 * Robolectric records intents without launching them.
 */
package com.zendemex.ws.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.cache.UserDefaults;
import com.yalantis.ucrop.UCrop;
import com.zendemex.base.bean.EducationsParser;
import com.zendemex.base.share.ShareDialog;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.ui.WebActivity;
import com.zendemex.ws.bean.PatientBean;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.applyconsult.AddPlatformDrSuperviseEduActivity;
import com.zendemex.ws.ui.work.JobsTestBase;
import com.zendemex.ws.widget.InputContentView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.consult.prefs.ChatPrefs;

/** The doctor's Me tab and what it opens (profile, education, consultant check, share), through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobsTestBase {
    /**
     * JUnit builds a new instance for every test method, so this flag is set before each test
     * runs.
     */
    public ProfileJobsTest() {
        whole = true;
    }

    /** Logs in, opens the main screen as the launcher does, and its Me tab; returns the tab's view. */
    private View meTab(DoctorMainActivity main) throws Exception {
        // The tab is found by its visible label; the fragment and its view appear only after the
        // tap is processed, hence the wait that follows.
        tap(main, "我的");
        waitFor("Me tab", () -> meFragment(main) != null && meFragment(main).getView() != null);
        return meFragment(main).getView();
    }

    private static Fragment meFragment(DoctorMainActivity main) {
        // Returns the first DoctorMeFragment the manager holds, or null while none is attached. A
        // role 1 login attaches a ConsultMeFragment instead, so null is also what that role gets.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DoctorMeFragment) return f;
        return null;
    }

    /** The logged-out main screen (which reads the remote config), then the login, then the doctor's main screen. */
    private DoctorMainActivity loggedInMain(String mobile, int role) throws Exception {
        login(mobile, role);
        // A blank intent opens the main screen as the launcher would, with the user already logged
        // in.
        return start(DoctorMainActivity.class, new Intent());
    }

    @Test
    public void doctorMeTabShowsProfileAndBalanceAndOpensTheGuideForANonConsultant() throws Exception {
        DoctorMainActivity main = loggedInMain("13800000002", 5);
        View me = meTab(main);
        TextView name = me.findViewById(R.id.tv_name);
        // The name comes from the backend asynchronously, so the text is polled rather than read
        // once.
        waitFor("doctor info", () -> "李医生".contentEquals(name.getText()));
        assertEquals("主治医师", ((TextView) me.findViewById(R.id.iv_complete_info)).getText().toString());
        // contains is used because the balance shows inside formatted text, not as the bare
        // number.
        waitFor("balance", () -> ((TextView) me.findViewById(R.id.tv_balance_num)).getText().toString().contains("1280.5"));
        tap(me, "咨询师验证");
        // This role 5 account is not a consultant, so the verification item opens the WebActivity
        // guide rather than switching roles.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), guide.getComponent().getClassName());
        me.findViewById(R.id.btn_withdraw).performClick();
        // The withdraw screen is matched by its class name string rather than by a class
        // reference.
        assertEquals("com.zendemex.ws.ui.wallet.WithdrawActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consultantMeTabShowsTheHomePageNameAndBalance() throws Exception {
        DoctorMainActivity main = loggedInMain("13800000001", 1);
        tap(main, "我的");
        // One stream predicate is polled because the fragment, its view, the name and the balance
        // each arrive at different times; all four must hold together.
        waitFor("consultant Me tab", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ConsultMeFragment && f.getView() != null
                        && "王老师".contentEquals(((TextView) f.getView().findViewById(R.id.tv_name)).getText())
                        && ((TextView) f.getView().findViewById(R.id.tv_balance_num)).getText().toString().contains("1280.5")));
    }

    @Test
    public void editProfileSavesDescriptionsAndAvatarAndReadsThemBack() throws Exception {
        DoctorMainActivity main = loggedInMain("13800000002", 5);
        tap(meTab(main), "编辑资料");
        EditInfoActivity edit = next(main, EditInfoActivity.class);
        InputContentView areas = edit.findViewById(R.id.input_other_area);
        // The profile must finish loading before the new text is typed; otherwise the late load
        // would overwrite the edit.
        waitFor("profile", () -> "焦虑、睡眠".equals(areas.getContent()));
        for (String row : new String[]{"姓名", "性别", "出生日期"}) shown(edit, row);
        ((EditText) areas.findViewById(R.id.ed_content)).setText("惊恐发作");
        // The new expertise text is saved through the screen's save button, and the same text is
        // read back at the end of the test.
        edit.findViewById(R.id.btn_save).performClick();
        toast("保存成功");
        // checks: permission refused, crop without a picture
        edit.onRequestPermissionsResult(EditInfoActivity.PERMISSION_REQUEST_CODE7, new String[]{"a", "b"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Permission request 7 with one denial among its results shows the authorisation toast.
        assertTrue(ShadowToast.showedToast("请授权"));
        // A crop result with no output URI is refused with a toast asking for a new avatar.
        edit.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowToast.showedToast("请重新选择头像"));
        // A small file in the cache dir serves as the cropped avatar. Its name, avatar.jpg, is
        // what the prefs check below matches.
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        edit.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        // The avatar saved in ChatPrefs contains the file name once the upload and the profile
        // update have both completed.
        waitFor("avatar saved", () -> ChatPrefs.instance.getDoctorAvatar().contains("avatar.jpg"));
        // A fresh EditInfoActivity loads the profile from the backend again, so the saved text is
        // read back from the server, not from the first screen.
        EditInfoActivity again = start(EditInfoActivity.class, new Intent());
        InputContentView saved = again.findViewById(R.id.input_other_area);
        waitFor("saved profile read back", () -> "惊恐发作".equals(saved.getContent()));
    }

    @Test
    public void doctorAddsAnEducationEntryAfterItsChecks() throws Exception {
        DoctorMainActivity main = loggedInMain("13800000002", 5);
        tap(meTab(main), "编辑资料");
        EditInfoActivity edit = next(main, EditInfoActivity.class);
        tap(edit, "添加教育经历");
        AddPlatformDrSuperviseEduActivity entry = next(edit, AddPlatformDrSuperviseEduActivity.class);
        View root = entry.getWindow().getDecorView();
        ((EditText) entry.findViewById(R.id.et_name1)).setText("北京大学");
        ((EditText) entry.findViewById(R.id.et_name2)).setText("临床医学");
        click(entry.findViewById(R.id.btn_save));
        // Save checks the time range before the degree, so the missing dates are reported first.
        assertTrue(ShadowToast.showedToast("请选择时间段"));
        entry.findViewById(R.id.tv_start_time).performClick();
        // Confirming each picker with its default value is enough to fill the start and end times.
        dialog().findViewById(R.id.btn_ok).performClick();
        entry.findViewById(R.id.tv_end_time).performClick();
        dialog().findViewById(R.id.btn_ok).performClick();
        click(entry.findViewById(R.id.btn_save));
        assertTrue(ShadowToast.showedToast("请选择学历"));
        entry.findViewById(R.id.rl_select_status).performClick();
        // The degree dialog lists options by label; the label tapped here is stored as degree "3",
        // as the check further down shows.
        tap(dialog(), "硕士");
        click(entry.findViewById(R.id.btn_save));
        waitFor("entry saved", entry::isFinishing);
        // Once the entry screen closes, the edit screen reloads its education list, and the new
        // school shows up in it.
        waitFor("entry listed on the profile", () -> find(edit.findViewById(R.id.recycler_educate), "北京大学") != null);
        // reopened and saved again without picking the degree: the stored degree stays
        tapRow(find(edit.findViewById(R.id.recycler_educate), "北京大学"));
        // Tapping the listed row starts the entry screen again; its intent's "position" extra
        // carries the entry's id.
        Intent reopen = started(edit, AddPlatformDrSuperviseEduActivity.class);
        AddPlatformDrSuperviseEduActivity again = start(AddPlatformDrSuperviseEduActivity.class, reopen);
        waitFor("entry read", () -> "北京大学".contentEquals(((EditText) again.findViewById(R.id.et_name1)).getText()));
        click(again.findViewById(R.id.btn_save));
        waitFor("entry saved again", again::isFinishing);
        // The id is read as an int extra and turned into a string for getEducationExperienceById;
        // -1 would mean the extra was absent.
        String id = String.valueOf(reopen.getIntExtra("position", -1));
        EducationsParser stored = call(c -> Api.Companion.hospitalApi().getEducationExperienceById(id, c));
        assertEquals("3", stored.degree); // 硕士

        // each reload after a save replaces the listed entries: a second entry makes two rows, not a repeated list
        Map<String, Object> second = new HashMap<>();
        second.put("schoolName", "复旦大学");
        second.put("majorName", "心理学");
        second.put("degree", "2");
        // The second entry is added straight through the API, so only the reload triggered by the
        // event below can bring it onto the screen.
        ProfileJobsTest.<PatientBean>call(c -> Api.Companion.hospitalApi().addOrUpdateEducationExperience(second, c));
        // Posting EventBusBean 10026 is what makes the edit screen reload its education list here.
        EventBus.getDefault().post(new EventBusBean(10026));
        RecyclerView listed = edit.findViewById(R.id.recycler_educate);
        waitFor("second entry listed", () -> find(listed, "复旦大学") != null);
        // Two items, one per stored entry, show that the reload replaced the list rather than
        // adding to the rows already there.
        assertEquals(2, listed.getAdapter().getItemCount());
    }

    @Test
    public void doctorWhoIsAlsoAConsultantSwitchesToTheConsultantRole() throws Exception {
        // The stored role is set to 5 before logging in the role 7 account, so the switch to 1
        // below is a visible change.
        UserDefaults.getInstance().setValue("temp_roletype", 5);
        DoctorMainActivity main = loggedInMain("13800000003", 7);
        tap(meTab(main), "咨询师验证");
        // Tapping verification as this account writes role 1 to UserDefaults asynchronously, and
        // ChatPrefs must agree with it.
        waitFor("role 1", () -> UserDefaults.getInstance().getValue("temp_roletype", 0) == 1);
        assertEquals(1, ChatPrefs.instance.getRoleType());
        // The switch restarts DoctorMainActivity so the main screen is rebuilt for the new role.
        assertEquals(DoctorMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareTheAppOffersTheServersChannels() throws Exception {
        DoctorMainActivity main = loggedInMain("13800000002", 5);
        tap(meTab(main), "分享app");
        // Waits until the latest dialog is a ShareDialog, so another dialog still showing is not
        // tapped by mistake.
        waitFor("share dialog", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog && dialog() != null);
        tap(dialog(), "微信好友");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The started intent is a chooser, and Android's chooser carries the actual send intent in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text holds the download link the backend returned for the channel.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://app.example/download"));
    }
}
