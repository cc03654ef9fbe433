package com.zendemex.ws.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendemex.base.view.CommonSettingItemView;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.WXEntryEvent;
import com.zendemex.doctor.ui.me.BindZbfActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.me.DoctorWithDrawSettingActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balance and bills, bill list and detail, withdrawing, the withdrawal accounts, from the doctor's Me tab through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends JobsTestBase {
    private static final String DOCTOR = "13800000002";

    /**
     * The base constructor resets the static whole to false before this body runs. Setting it here
     * makes find, shown and tap in this class match a view's whole text, so a short label such as
     * 提现 cannot match a longer text that merely contains it.
     */
    public WalletJobsTest() {
        whole = true;
    }

    @Before
    public void doctorLogsIn() throws Exception {
        login(DOCTOR, 5);
    }

    /**
     * Starts a new main screen on each call, with extra point set to 3. The tests read the
     * balance, money flow and withdrawal settings from it, and starting it again makes it load
     * them anew.
     */
    private DoctorMainActivity meTab() {
        return start(DoctorMainActivity.class, new Intent().putExtra("point", 3));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String subTitle(Activity screen, int id) {
        return ((CommonSettingItemView) screen.findViewById(id)).getSubTitle();
    }

    @Test
    public void walletShowsBalanceRecentBillsAndExplanation() throws Exception {
        MyWalletActivity wallet = start(MyWalletActivity.class, new Intent());
        waitFor("balance", () -> "¥1280.50".equals(text(wallet, R.id.tv_balance_num)));
        waitFor("recent bills", () -> find(wallet.findViewById(R.id.recycler_bill), "咨询收入") != null);
        // Tapping the balance title opens the explanation dialog. If no dialog is showing,
        // dialog() gives null, find then gives null, and the assertion fails.
        wallet.findViewById(R.id.tv_balance_title).performClick();
        assertTrue(find(dialog(), "余额=可提现金额+待结算金额") != null);
    }

    @Test
    public void meMoneyFlowListsBillsAndOpensDetail() throws Exception {
        DoctorMainActivity main = meTab();
        tap(main, "资金流水");
        BillListActivity bills = next(main, BillListActivity.class);
        tap(bills, "咨询收入");
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        waitFor("detail", () -> "咨询收入".equals(text(detail, R.id.tv_content)));
        assertEquals("+1280.50", text(detail, R.id.tv_price));
        RecyclerView rows = detail.findViewById(R.id.recycler_list);
        waitFor("rows", () -> rows.getChildCount() > 0);
        assertTrue(rows.getChildAt(0).getWidth() < rows.getWidth()); // a horizontal list: each row its own width
    }

    @Test
    public void withdrawLowersBalanceAndChecksAmount() throws Exception {
        DoctorMainActivity main = meTab();
        waitFor("Me balance", () -> "¥1280.50".equals(text(main, R.id.tv_balance_num)));
        main.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = next(main, WithdrawActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) withdraw.findViewById(R.id.fragment_container)).getChildAt(0);
        EditText amount = (EditText) form.getChildAt(0);
        // Zero is refused on the screen itself, so the toast is read at once without waiting for
        // the backend.
        amount.setText("0");
        form.getChildAt(1).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        amount.setText("2000");
        form.getChildAt(1).performClick();
        toast("提现失败");
        assertFalse(withdraw.isFinishing());
        // 280.50 goes through and closes the screen: 1280.50 − 280.50 leaves the 1000.00 that a
        // fresh main screen must show. The first screen loaded its balance before the withdrawal,
        // so a new one is started.
        amount.setText("280.5");
        form.getChildAt(1).performClick();
        toast("提现申请已提交");
        assertTrue(withdraw.isFinishing());

        DoctorMainActivity again = meTab();
        waitFor("lower balance", () -> "¥1000.00".equals(text(again, R.id.tv_balance_num)));
        tap(again, "资金流水");
        BillListActivity bills = next(again, BillListActivity.class);
        tap(bills, "提现");
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        waitFor("withdrawal bill", () -> "-280.50".equals(text(detail, R.id.tv_price)));
    }

    @Test
    public void bindAndUnbindWeChatAndAlipay() throws Exception {
        DoctorMainActivity main = meTab();
        tap(main, "提现设置");
        DoctorWithDrawSettingActivity settings = next(main, DoctorWithDrawSettingActivity.class);
        waitFor("unbound", () -> "去绑定".equals(subTitle(settings, R.id.item_bind_wx)) && "去绑定".equals(subTitle(settings, R.id.item_bind_zfb)));
        tap(settings, "微信");
        // The app reports WeChat as not installed under the test. The binding still completes once
        // WeChat's answer is posted below.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat's answer to the authorisation, as its entry activity hands it on
        EventBus.getDefault().post(new WXEntryEvent(100, "wxcode1"));
        waitFor("wx bound", () -> "已绑定".equals(subTitle(settings, R.id.item_bind_wx)));
        // Tapping a bound item asks for confirmation, and btn_right of that dialog confirms the
        // unbinding.
        settings.findViewById(R.id.item_bind_wx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor("wx unbound", () -> "去绑定".equals(subTitle(settings, R.id.item_bind_wx)) && "解绑成功".equals(ShadowToast.getTextOfLatestToast()));

        tap(settings, "支付宝");
        BindZbfActivity zfb = next(settings, BindZbfActivity.class);
        zfb.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms", () -> backend.lastSmsCode(DOCTOR) != null);
        ((EditText) zfb.findViewById(R.id.ed_code)).setText(backend.lastSmsCode(DOCTOR));
        zfb.findViewById(R.id.btn_bind).performClick();
        // The account is checked before the code, even with the code filled in. Both checks run on
        // the screen, so the toast is read at once.
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) zfb.findViewById(R.id.ed_zfb_account)).setText("doctor@example.com");
        ((EditText) zfb.findViewById(R.id.ed_code)).setText("");
        zfb.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) zfb.findViewById(R.id.ed_code)).setText("bad");
        zfb.findViewById(R.id.btn_bind).performClick();
        toast("验证码错误");
        assertFalse(zfb.isFinishing());
        zfb.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms", () -> backend.lastSmsCode(DOCTOR) != null);
        ((EditText) zfb.findViewById(R.id.ed_code)).setText(backend.lastSmsCode(DOCTOR));
        zfb.findViewById(R.id.btn_bind).performClick();
        waitFor("zfb bound", zfb::isFinishing);

        DoctorWithDrawSettingActivity reopened = start(DoctorWithDrawSettingActivity.class, new Intent());
        waitFor("zfb shown bound", () -> "已绑定".equals(subTitle(reopened, R.id.item_bind_zfb)));
        reopened.findViewById(R.id.item_bind_zfb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor("zfb unbound", () -> "去绑定".equals(subTitle(reopened, R.id.item_bind_zfb)) && "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
