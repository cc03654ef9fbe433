/*
 * Exercises the consultant's service list and service editor and the doctor's fee settings under
 * Robolectric. Setup and read-back go straight through the API client with call, while user steps
 * go through the tap, click, shown and next helpers of JobsTestBase. services and fees read what
 * the backend stored after each UI step, so the tests check both the screen and the saved data.
 * Flags written to UserDefaults before a tap steer which path the screen takes.
 */
package com.zendemex.ws.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.CommonPageBean;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.dialog.ServiceSortDialog;
import com.zendemex.ws.bean.InquirySettingBean;
import com.zendemex.ws.bean.MyConsultServiceParser;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.me.InquirySettingActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The consultant's services by status, creating one, the doctor's fees, through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest extends JobsTestBase {

    /**
     * Fetches the consultant's services of one status and returns only the list from the page. In
     * these tests status "1" holds online services and "0" those still in storage.
     */
    private List<MyConsultServiceParser> services(String status) throws Exception {
        return JobsTestBase.<CommonPageBean<MyConsultServiceParser>>call(c -> Api.Companion.service().getMyServiceItem(status, c)).list;
    }

    /**
     * Fetches one doctor's fees of one fee type; the tests read types 0 and 3.
     */
    private List<InquirySettingBean> fees(int type) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", "d1002");
        params.put("feeType", type);
        return call(c -> Api.Companion.hospitalApi().getFeeList(params, c));
    }

    /** The action button of the first row of the shown list that has it. */
    private static View rowButton(View root, int id) {
        // The search is depth-first in child order, so the first match is the topmost row. A view
        // that is not shown never matches, which skips rows on hidden tab pages.
        if (root.isShown() && root.getId() == id) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowButton(((ViewGroup) root).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        // It returns null when no shown view has the id, and the click that follows then fails.
        return null;
    }

    private static void confirm() {
        // Presses the confirm button of whichever dialog opened last.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
    }

    @Test
    public void servicesArePutOnlinePinnedAndDeletedBehindTheInterview() throws Exception {
        login("13800000001", 1);
        for (String title : new String[]{"单次咨询", "连续咨询", "团体咨询"}) {
            Map<String, Object> service = new HashMap<>();
            service.put("title", title);
            service.put("tagList", "11");
            // Each service gets one priced option of 100, and all three start in storage, so the
            // storage tab counts 3.
            service.put("serviceInfo", "[{\"type\":1,\"status\":1,\"price\":100}]");
            call(c -> Api.Companion.service().saveServiceItem(service, c));
        }
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());
        tap(main, "我的服务");
        MyConsultServiceListActivity list = next(main, MyConsultServiceListActivity.class);
        tap(list, "仓库中(3)");
        shown(list, "单次咨询");

        // With this interview state stored, putting a service online only opens a dialog, and the
        // online list stays empty.
        UserDefaults.getInstance().setValue("wait_interview", "{\"applyStep\":1,\"status\":0}");
        click(rowButton(list.getWindow().getDecorView(), R.id.tv_up_shelf));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, services("1").size());

        UserDefaults.getInstance().setValue("wait_interview", "");
        // Once the flag is cleared, each put-online moves one stored service online, so the
        // storage count falls from 3 to 2 and then to 1.
        click(rowButton(list.getWindow().getDecorView(), R.id.tv_up_shelf));
        waitFor("online", () -> find(list.getWindow().getDecorView(), "仓库中(2)") != null);
        assertEquals(1, services("1").size());
        click(rowButton(list.getWindow().getDecorView(), R.id.tv_up_shelf));
        waitFor("two online", () -> find(list.getWindow().getDecorView(), "仓库中(1)") != null);

        // Deleting the last stored service needs a confirmation, after which the storage list is
        // empty both on screen and on the server.
        click(rowButton(list.getWindow().getDecorView(), R.id.tv_delete));
        confirm();
        waitFor("deleted", () -> find(list.getWindow().getDecorView(), "仓库中(0)") != null);
        assertEquals(0, services("0").size());

        tap(main, "我的服务");
        MyConsultServiceListActivity again = next(main, MyConsultServiceListActivity.class);
        View second = shown(again, "连续咨询"); // 上移 on the second service swaps the two
        while (!(second.getParent() instanceof RecyclerView)) second = (View) second.getParent();
        click(second.findViewById(R.id.tv_move_up));
        // Moving up swaps the two online services, which puts the moved one on top both on screen
        // and in the server's order.
        waitFor("moved up", () -> ((TextView) rowButton(again.getWindow().getDecorView(), R.id.tv_title)).getText().toString().equals("连续咨询"));
        assertEquals("连续咨询", services("1").get(0).title);
        click(rowButton(again.getWindow().getDecorView(), R.id.tv_move_top));
        // Pinning the top service labels it as pinned and sets its top field to 1.
        waitFor("pinned", () -> find(again.getWindow().getDecorView(), "已置顶") != null);
        assertEquals(1, services("1").get(0).top);
    }

    @Test
    public void newServiceIsCheckedThenSavedForReview() throws Exception {
        login("13800000001", 1);
        UserDefaults.getInstance().setValue("first_add_service", false);
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent());
        tap(main, "我的服务");
        MyConsultServiceListActivity list = next(main, MyConsultServiceListActivity.class);
        tap(list, "添加服务");
        EditServiceActivity edit = next(list, EditServiceActivity.class);
        // The next button checks the first page's fields in a fixed order and stops at the first
        // one that is missing, with its own toast. The steps below fill in each field in turn:
        // type, category, time slot, service mode, face-to-face price and address.
        View next = edit.findViewById(R.id.btn_next);
        click(next);
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        click(edit.findViewById(R.id.rb_pre_consult)); // the trial kind: 25 minutes, no face-to-face section
        // Choosing the trial kind hides the face-to-face section; the test then switches to the
        // normal kind.
        assertEquals(View.GONE, edit.findViewById(R.id.include_face).getVisibility());
        click(edit.findViewById(R.id.rb_normal_consult));
        click(next);
        assertEquals("请选择困扰分类", ShadowToast.getTextOfLatestToast());

        // The add-tag button may appear only after data loads, so each poll taps it if it is
        // present until the sort dialog is the latest dialog.
        waitFor("tag dialog", () -> {
            View add = edit.findViewById(R.id.btn_add_default);
            if (add != null) add.performClick();
            return ShadowDialog.getLatestDialog() instanceof ServiceSortDialog;
        });
        Dialog sort = ShadowDialog.getLatestDialog();
        for (String tag : new String[]{"焦虑", "抑郁", "压力", "孤独"}) tap(sort.getWindow().getDecorView(), tag);
        // A fourth tag is refused with a toast that at most three may be chosen.
        assertEquals("最多选三个标签", ShadowToast.getTextOfLatestToast());
        click(sort.findViewById(R.id.btn_next));
        ((EditText) edit.findViewById(R.id.et_title)).setText("单次咨询");
        ((EditText) edit.findViewById(R.id.ed_service_introduction)).setText("聊聊焦虑");
        click(next);
        assertEquals("请选择服务时段", ShadowToast.getTextOfLatestToast());
        click(edit.findViewById(R.id.rb_time_50));
        click(next);
        assertEquals("请选择服务方式", ShadowToast.getTextOfLatestToast());
        click(edit.findViewById(R.id.switch_face));
        click(next);
        assertEquals("请输入见面咨询价格", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_input_face)).setText("300");
        click(next);
        assertEquals("请输入见面咨询详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_face_adress)).setText("东城区1号");
        click(next);
        waitFor("second page", () -> edit.findViewById(R.id.btn_submit) != null);
        click(edit.findViewById(R.id.tv_add_long)); // a long-term service from the blank entry, left unselected
        // The entry dialog's first content child holds the fields: child 0 is the name, child 1
        // the session count, and child 3 the button that adds the entry.
        ViewGroup entry = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) entry.getChildAt(0)).setText("十次咨询");
        ((EditText) entry.getChildAt(1)).setText("10");
        click(entry.getChildAt(3));
        shown(edit, "十次咨询（10次");
        click(edit.findViewById(R.id.btn_submit));
        waitFor("created", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "服务创建成功") != null);
        confirm();
        assertTrue(edit.isFinishing());
        MyConsultServiceParser saved = services("0").get(0);
        assertEquals("单次咨询", saved.title);
        // Choosing the 50-minute slot stores the duration in milliseconds: 50 × 60,000 =
        // 3,000,000.
        assertEquals(50 * 60_000L, saved.duration);
        // Delivers the editor's saved result back to the list, which then shows one service in
        // storage.
        shadowOf(list).receiveResult(new Intent(list, EditServiceActivity.class), EditServiceActivity.RESULT_SAVED, null);
        tap(list, "仓库中(1)");

        click(rowButton(list.getWindow().getDecorView(), R.id.tv_edit));
        EditServiceActivity again = next(list, EditServiceActivity.class);
        // The editor loads the saved service before its title can be changed.
        waitFor("the service", () -> "单次咨询".equals(((EditText) again.findViewById(R.id.et_title)).getText().toString()));
        ((EditText) again.findViewById(R.id.et_title)).setText("单次咨询2");
        click(again.findViewById(R.id.btn_next));
        shown(again, "十次咨询（10次");
        click(again.findViewById(R.id.btn_submit));
        waitFor("saved", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "服务创建成功") != null);
        // Saving the edit updates the same stored service instead of adding a new one.
        assertEquals("单次咨询2", services("0").get(0).title);
    }

    @Test
    public void doctorFeesKeepThreeSpecsConfirmDeletesAndCheckRegistrationPrices() throws Exception {
        login("13800000002", 5);
        DoctorMainActivity main = start(DoctorMainActivity.class, new Intent().putExtra("point", 3));
        tap(main, "服务配置");
        InquirySettingActivity fees = next(main, InquirySettingActivity.class);
        ViewGroup rows = fees.findViewById(R.id.ll_inquiry_setting);
        // The image-text fee tab opens with two rows.
        waitFor("image-text fees", () -> rows.getChildCount() == 2);
        String firstSpec = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_select)).getText().toString();
        // Tapping the three tabs quickly returns to the first tab before the other tabs' answers
        // arrive. After waiting and idling, the first tab must still show its own two rows and its
        // first spec unchanged.
        for (String tab : new String[]{"视频问诊", "医院问诊挂号", "图文问诊"}) { // back before the other tabs' answers come
            View title = find(fees.getWindow().getDecorView(), tab);
            while (!title.hasOnClickListeners()) title = (View) title.getParent();
            title.performClick();
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getChildCount());
        assertEquals(firstSpec, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_item_select)).getText().toString());
        click(fees.findViewById(R.id.btn_add));
        // The first add makes a third row; the second is refused with a toast that three specs is
        // the limit.
        click(fees.findViewById(R.id.btn_add));
        assertEquals("问诊规格最多为3条", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows.getChildCount());

        // Deleting an enabled row asks for confirmation first; afterwards two rows remain and the
        // server keeps one fee of type 0.
        click(rows.getChildAt(1).findViewById(R.id.ib_delete));
        assertEquals("当前服务已开启，是否确认删除？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        confirm();
        waitFor("deleted", () -> rows.getChildCount() == 2);
        assertEquals(1, fees(0).size());

        fees.onBackPressed();
        // Going back with unsaved changes asks whether to save and keeps the screen open.
        assertEquals("您当前有设置未保存，是否保存？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertFalse(fees.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        tap(fees, "医院问诊挂号");
        waitFor("registration", () -> fees.findViewById(R.id.ed_first_price) != null);
        // Leaving the registration tab and entering it again rebuilds its row, so the price fields
        // are looked up again after returning.
        tap(fees, "图文问诊"); // left and entered again, the registration prices are edited in the rebuilt row
        tap(fees, "医院问诊挂号");
        EditText first = fees.findViewById(R.id.ed_first_price);
        first.setText("");
        click(fees.findViewById(R.id.btn_save));
        assertEquals("请设置首诊价格", ShadowToast.getTextOfLatestToast());
        first.setText("10000");
        click(fees.findViewById(R.id.btn_save));
        // The first-visit price is checked before saving: empty is refused, and so is 10000.
        assertEquals("首诊价格不能大于10000", ShadowToast.getTextOfLatestToast());
        first.setText("35");
        ((EditText) rows.getChildAt(0).findViewById(R.id.ed_second_price)).setText("25");
        click(fees.findViewById(R.id.btn_save));
        waitFor("saved", fees::isFinishing);
        // The saved registration fees hold 35 for the entry numbered 1 and 25 for the others.
        for (InquirySettingBean fee : fees(3)) assertEquals(fee.number == 1 ? 35.0 : 25.0, fee.price, 0);
    }
}
