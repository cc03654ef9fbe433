/*
 * Drives the app's order screens under Robolectric through the JobsTestBase helpers. Each test
 * logs in as one of two accounts, then opens a screen in one of three ways: by route, by start, or
 * by hosting a fragment in a bare FragmentActivity. It then taps text or ids and checks lists,
 * filters, detail actions, refunds and case records. Anything that depends on loaded data is
 * checked inside waitFor, which polls until its condition holds. Checks made straight after idling
 * the main looper only cover changes that happen synchronously on the UI thread.
 */
package com.zendemex.ws.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendemex.ws.bean.BottomBean;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.dialog.ReasonListDialog;
import com.zendemex.ws.ui.me.CaseDetailListActivity;
import com.zendemex.ws.ui.me.MyCaseActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

/** Order jobs through standin.Backend, as the stand-in's doctor (13800000002) or consultant (13800000001). */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends JobsTestBase {
    /**
     * The two accounts given to login; every test passes 5 as the second argument with DOCTOR and
     * 1 with CONSULTANT.
     */
    private static final String DOCTOR = "13800000002", CONSULTANT = "13800000001";

    public OrderJobsTest() {
        whole = true;
    }

    /** The page of a tab pager (R.id.mViewPager) that is showing. */
    private static View page(Activity activity) {
        // The cast assumes the pager's adapter is a FragmentPagerAdapter, and the result is null
        // until the current fragment has built its view.
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.mViewPager);
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static View root(Activity activity) {
        // The decor view covers the whole activity window, including the toolbar and any panel
        // added to the content frame, so searches from it find both.
        return activity.getWindow().getDecorView();
    }

    /** A route opened from a page of the app, as the app opens it (Me's 我的订单, an order card). */
    private <T extends Activity> T route(String url, Class<T> type) throws Exception {
        // A plain Activity is started only to serve as the screen the route is opened from, so the
        // route helper can return the activity of the requested type that it starts.
        return route(start(Activity.class, new Intent()), url, type);
    }

    /** A screen that nothing opens, hosted as the app hosts its fragments. */
    private FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = start(FragmentActivity.class, new Intent());
        // commitNow attaches the fragment synchronously, so its view exists before the looper is
        // idled.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling runs the work the fragment posted while starting, such as its first tab
        // selection, before any test taps on it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String title(Activity activity) {
        // Detail screens show the order status as their toolbar title, so the tests read this
        // title to follow status changes.
        return ((com.zendemex.base.widgets.TopNavigationWidgets) activity.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void doctorOrdersFromMyOrdersRouteFilterAndOpenCard() throws Exception {
        login(DOCTOR, 5);
        Activity list = route("zdhealth://doctor/order/home?containerId=20114&pageType=1001&appBusinessId=101&type=1&doctorId=d1002", OrderListNoTopActivity.class);
        waitFor("tabs and orders", () -> find(root(list), "待接诊") != null && find(root(list), "刘女士", true) != null);
        list.findViewById(R.id.btn_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = list.findViewById(android.R.id.content);
        // The filter panel is added last to the content frame, so the last child of that frame is
        // the panel that was just opened.
        View filter = content.getChildAt(content.getChildCount() - 1);
        tap(filter, "图文问诊");
        tap(filter, "确定");
        // The filter counts as applied once one client's card is gone and the other client's card
        // is still shown.
        waitFor("filtered", () -> find(root(list), "刘女士", true) == null && find(root(list), "张先生", true) != null);
        View card = find(root(list), "张先生", true);
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        // started returns the intent the list fired, so the test checks the order id passed to the
        // detail screen without running that screen.
        Intent detail = started(list, OrderDetailActivity.class);
        assertEquals("o2001", detail.getStringExtra("orderId"));
    }

    @Test
    public void consultantOrdersTabListsTheirOrdersByStatus() throws Exception {
        login(CONSULTANT, 1);
        Activity main = start(com.zendemex.ws.ui.DoctorMainActivity.class, new Intent());
        tap(main, "订单");
        waitFor("all orders", () -> find(root(main), "来访者：张三") != null && find(root(main), "来访者：王五") != null);
        tap(main, "待接诊");
        // The order tabs here use view_pager rather than mViewPager, so page() cannot be used and
        // the current page is looked up inline.
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.view_pager);
        waitFor("status 1", () -> {
            View page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            // The pending tab must show one client with its pending-consult label and must no
            // longer show the client from the all-orders tab.
            return find(page, "来访者：李四") != null && find(page, "待咨询") != null && find(page, "来访者：张三") == null;
        });
    }

    @Test
    public void doctorConfirmsConsultOrder() throws Exception {
        login(DOCTOR, 5);
        Activity detail = route("zdhealth://order/detail?orderId=o2003&businessId=1000007", OrderDetailActivity.class);
        tap(detail, "确认");
        waitFor("confirmed", () -> find(root(detail), "已确认") != null);
        // Once the order is confirmed, the refuse button is removed from the screen.
        assertNull(find(root(detail), "拒绝"));
    }

    @Test
    public void refuseNeedsConfirmAndReasonAndCallNeedsPermission() throws Exception {
        login(DOCTOR, 5);
        Activity detail = route("zdhealth://order/detail?orderId=o2003&businessId=1000007", OrderDetailActivity.class);
        // With the permission denied, tapping contact-support has to request it instead of
        // calling.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        tap(detail, "联系客服");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric only records the request, so the test delivers the denial itself and expects
        // the missing-permission toast.
        detail.onRequestPermissionsResult(12, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("缺少打电话权限", ShadowToast.getTextOfLatestToast());

        tap(detail, "拒绝");
        assertNotNull(find(dialog(), "确认要拒绝咨询服务?"));
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitFor("reasons", () -> find(dialog(), "时间冲突") != null);
        ((ReasonListDialog) ShadowDialog.getLatestDialog()).getSelectListener().invoke(0, new BottomBean("", 0));
        // The fixed wait followed by idling gives any request started by the empty reason time to
        // land, so the next check proves that nothing changed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("an empty reason refuses nothing", find(root(detail), "待确认"));
        tap(dialog(), "时间冲突");
        // Tapping a real reason in the same dialog does refuse the order.
        waitFor("refused", () -> find(root(detail), "已拒绝") != null);
    }

    /** Opens the consultant's order 3001 (to confirm) from the 待确认 tab of the order tabs. */
    private Activity consultOrder() throws Exception {
        login(CONSULTANT, 1);
        FragmentActivity tabs = host(new ConsultOrderFragment());
        tap(tabs, "待确认");
        // The page must show only the order awaiting confirmation before its client is tapped.
        waitFor("pending order", () -> find(page(tabs), "张三") != null && find(page(tabs), "李四") == null);
        tap(page(tabs), "张三");
        return next(tabs, ConsultOrderDetailActivity.class);
    }

    @Test
    public void consultantOrderTabsOpenDetail() throws Exception {
        login(CONSULTANT, 1);
        FragmentActivity tabs = host(new ConsultOrderFragment());
        // The six tab labels are built synchronously, so they are checked before the order data
        // arrives.
        for (String tab : new String[]{"全部", "待确认", "进行中", "已完成", "退款", "已拒绝"}) assertNotNull(tab, find(root(tabs), tab));
        waitFor("all orders", () -> find(page(tabs), "李四") != null && find(page(tabs), "张三") != null);
        tap(page(tabs), "李四");
        Intent detail = started(tabs, ConsultOrderDetailActivity.class);
        assertEquals("3002", detail.getStringExtra("orderId"));

        // the device turns: the fragment manager makes the tabs again
        ActivityController<FragmentActivity> turned = Robolectric.buildActivity(FragmentActivity.class).setup();
        turned.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConsultOrderFragment()).commitNow();
        waitFor("orders", () -> find(root(turned.get()), "李四") != null);
        turned.recreate();
        waitFor("orders after turning", () -> find(root(turned.get()), "李四") != null);
        // Destroying the controller releases the second activity once the test is done.
        turned.destroy();
    }

    @Test
    public void consultantRefusesWithReason() throws Exception {
        Activity detail = consultOrder();
        waitFor("detail", () -> "待确认".equals(title(detail)));
        tap(detail, "拒绝");
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitFor("reasons", () -> find(dialog(), "其他原因") != null);
        ((ReasonListDialog) ShadowDialog.getLatestDialog()).getSelectListener().invoke(0, new BottomBean("", 0));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an empty reason refuses nothing", "待确认", title(detail));
        tap(dialog(), "其他原因");
        waitFor("refused", () -> "已拒绝".equals(title(detail)) && find(root(detail), "其他原因") != null);
    }

    @Test
    public void consultantConfirmsChangesTimeOnceAndRefunds() throws Exception {
        Activity detail = consultOrder();
        // day is midnight of tomorrow in the local zone, in epoch milliseconds. startTime adds 10
        // × 3,600,000 ms, which puts the slot at 10:00, and duration is one hour. Saving this slot
        // gives the time picker an open slot to offer.
        long day = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, Object> slot = new HashMap<>();
        slot.put("workDate", day);
        slot.put("startTime", day + 10 * 3600_000L);
        slot.put("duration", 3600_000L);
        slot.put("serviceIds", "1");
        // call runs the API request and hands back its answer before the test goes on, so the slot
        // exists before the order is confirmed.
        call(c -> Api.Companion.service().saveServiceTime(slot, c));

        tap(detail, "确认");
        // After confirmation the title becomes pending-consult and a refund button appears.
        waitFor("confirmed", () -> "待咨询".equals(title(detail)) && find(root(detail), "退款") != null);
        detail.findViewById(R.id.btn_fix_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap on change-time only shows a warning that each order may change its slot
        // once; its confirm button then opens the slot picker.
        assertNotNull(find(dialog(), "每个订单只有一次修改时段的机会", true));
        dialog().findViewById(R.id.tv_confirm).performClick();
        waitFor("open slots", () -> dialog() != null && dialog().findViewById(R.id.tv_normal_time) != null);
        View picker = dialog();
        picker.findViewById(R.id.btn_service_chose).performClick();
        // Choosing before any slot is selected is rejected with a toast.
        assertEquals("请选择咨询时间", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.tv_normal_time).performClick();
        Thread.sleep(1100); // the choose button ignores quick repeats
        picker.findViewById(R.id.btn_service_chose).performClick();
        // LocalDate prints as yyyy-MM-dd, so the new time reads as tomorrow's date followed by
        // 10:00, the slot saved above.
        waitFor("time changed", () -> find(root(detail), LocalDate.now().plusDays(1) + " 10:00") != null);
        detail.findViewById(R.id.btn_fix_time).performClick();
        // A second change attempt is refused with a toast instead of a dialog.
        assertEquals("服务时间只能修改一次", ShadowToast.getTextOfLatestToast());

        tap(detail, "退款");
        // As with refusing, a refund goes through a confirm dialog and then a reason list.
        dialog().findViewById(R.id.tv_confirm).performClick();
        tap(dialog(), "时间冲突");
        waitFor("refunded", () -> "已退款".equals(title(detail)));
    }

    @Test
    public void listenerOrdersByStatusAndDetail() throws Exception {
        login(CONSULTANT, 1);
        FragmentActivity host = host(new ListenerOrderFragment());
        // The header shows the count of valid orders, and the all-orders page is loaded before a
        // status tab is chosen.
        waitFor("orders and count", () -> find(root(host), "有效订单:4单") != null && find(page(host), "李四") != null);
        tap(host, "待评价");
        waitFor("to review", () -> find(page(host), "李四") == null && find(page(host), "张三") != null);
        tap(page(host), "张三");
        Activity detail = next(host, ListenerOrderDetailActivity.class);
        waitFor("detail", () -> find(root(detail), "待评价") != null && find(root(detail), "张三") != null);
    }

    @Test
    public void partialRefundNeedsReasonAndAmount() throws Exception {
        login(CONSULTANT, 1);
        // The extras carry what the refund screen shows. The price of 150 is the bound that the
        // refund amount is checked against.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackMoneyActivity.class)
                .putExtra("orderId", "3002").putExtra("name", "李四").putExtra("price", "¥150").putExtra("imageUrl", "").putExtra("content", "");
        BackMoneyActivity refund = start(BackMoneyActivity.class, intent);
        View sure = refund.findViewById(R.id.btn_sure);
        ((EditText) refund.findViewById(R.id.ed_reason)).setText("时间冲突");
        // A reason alone does not enable the submit button; an amount must be entered as well.
        assertFalse(sure.isClickable());
        ((EditText) refund.findViewById(R.id.ed_money)).setText("500");
        assertTrue(sure.isClickable());
        sure.performClick();
        // 500 is more than the 150 paid, so the amount is rejected with a toast.
        waitFor("too much", () -> "退款金额有误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) refund.findViewById(R.id.ed_money)).setText("50");
        sure.performClick();
        // An accepted refund shows a success toast and closes the screen.
        waitFor("refunded", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()) && refund.isFinishing());
        ListenerOrderDetailActivity detail = start(ListenerOrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListenerOrderDetailActivity.class).putExtra("orderId", "3002"));
        // Reopening the order shows that it is partly refunded and shows the 50 refunded.
        waitFor("partly refunded", () -> find(root(detail), "部分退款") != null && find(root(detail), "¥50", true) != null);
    }

    @Test
    public void myCasesAndAClientsOrders() throws Exception {
        login(CONSULTANT, 1);
        MyCaseActivity cases = start(MyCaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCaseActivity.class));
        // The case list shows each client's order count.
        waitFor("clients", () -> find(root(cases), "咨询订单：2") != null && find(root(cases), "李四") != null);
        tap(cases, "张三");
        // Tapping a client opens OrderFinishListActivity, whose title is checked to be the case
        // title.
        Activity finished = next(cases, OrderFinishListActivity.class);
        assertEquals("个案", title(finished));

        CaseDetailListActivity records = start(CaseDetailListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CaseDetailListActivity.class).putExtra("userId", "u501"));
        androidx.recyclerview.widget.RecyclerView rows = records.findViewById(R.id.recy_list);
        // The case records for the given user id must list exactly two orders in the adapter.
        waitFor("the client's two orders", () -> find(root(records), "待评价") != null && rows.getAdapter().getItemCount() == 2);
    }
}
