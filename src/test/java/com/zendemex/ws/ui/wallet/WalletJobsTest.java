package com.zendemex.ws.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.view.CommonSettingItemView;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.doctor.bean.WXEntryEvent;
import com.zendemex.doctor.ui.me.BindZbfActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.me.DoctorWithDrawSettingActivity;

import org.greenrobot.eventbus.EventBus;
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
import java.util.Map;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;

/** Jobs 38-41: balance and bills, bill list and detail, withdrawing, the withdrawal accounts, from the doctor's Me tab through standin.Backend. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private static final String DOCTOR = "13800000002";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        UserDefaults.getInstance().setValue("privateNotice", 1);
        UserDefaults.getInstance().setValue("first_storage_close", 1);
        backend = Backend.start();
        startAndLogin(backend, DOCTOR);
    }

    /** The program's start (the logged-out main screen, which loads the remote config), then the SMS login of job 6 as the app keeps it. */
    public static void startAndLogin(Backend backend, String mobile) throws Exception {
        Robolectric.buildActivity(DoctorMainActivity.class).setup();
        waitFor("remote config", () -> CurrentData.remoteConfig().get().getSetting() != null);
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode(mobile));
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(login.getData());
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
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row that shows this text, as a finger does: the nearest view that takes the click. */
    public static void tap(Activity screen, String text) throws InterruptedException {
        View[] v = new View[1];
        waitFor("row " + text, () -> (v[0] = find(screen.getWindow().getDecorView(), text)) != null);
        while (!v[0].hasOnClickListeners()) v[0] = (View) v[0].getParent();
        v[0].performClick();
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("next screen of " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    private DoctorMainActivity meTab() {
        return Robolectric.buildActivity(DoctorMainActivity.class, new Intent().putExtra("point", 3)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String subTitle(Activity screen, int id) {
        return ((CommonSettingItemView) screen.findViewById(id)).getSubTitle();
    }

    // job 38
    @Test
    public void walletShowsBalanceRecentBillsAndExplanation() throws Exception {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor("balance", () -> "¥1280.50".equals(text(wallet, R.id.tv_balance_num)));
        waitFor("recent bills", () -> find(wallet.findViewById(R.id.recycler_bill), "咨询收入") != null);
        wallet.findViewById(R.id.tv_balance_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(find(dialog.getWindow().getDecorView(), "余额=可提现金额+待结算金额") != null);
    }

    // job 39
    @Test
    public void meMoneyFlowListsBillsAndOpensDetail() throws Exception {
        DoctorMainActivity main = meTab();
        tap(main, "资金流水");
        BillListActivity bills = next(main, BillListActivity.class);
        tap(bills, "咨询收入");
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        waitFor("detail", () -> "咨询收入".equals(text(detail, R.id.tv_content)));
        assertEquals("+1280.50", text(detail, R.id.tv_price));
    }

    // job 40
    @Test
    public void withdrawLowersBalanceAndChecksAmount() throws Exception {
        DoctorMainActivity main = meTab();
        waitFor("Me balance", () -> "¥1280.50".equals(text(main, R.id.tv_balance_num)));
        main.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = next(main, WithdrawActivity.class);
        ViewGroup form = (ViewGroup) ((ViewGroup) withdraw.findViewById(R.id.fragment_container)).getChildAt(0);
        EditText amount = (EditText) form.getChildAt(0);
        amount.setText("0");
        form.getChildAt(1).performClick();
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        amount.setText("2000");
        form.getChildAt(1).performClick();
        waitFor("refused", () -> "提现失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
        amount.setText("280.5");
        form.getChildAt(1).performClick();
        waitFor("applied", () -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(withdraw.isFinishing());

        DoctorMainActivity again = meTab();
        waitFor("lower balance", () -> "¥1000.00".equals(text(again, R.id.tv_balance_num)));
        tap(again, "资金流水");
        BillListActivity bills = next(again, BillListActivity.class);
        tap(bills, "提现");
        BillDetailActivity detail = next(bills, BillDetailActivity.class);
        waitFor("withdrawal bill", () -> "-280.50".equals(text(detail, R.id.tv_price)));
    }

    // job 41
    @Test
    public void bindAndUnbindWeChatAndAlipay() throws Exception {
        DoctorMainActivity main = meTab();
        tap(main, "提现设置");
        DoctorWithDrawSettingActivity settings = next(main, DoctorWithDrawSettingActivity.class);
        waitFor("unbound", () -> "去绑定".equals(subTitle(settings, R.id.item_bind_wx)) && "去绑定".equals(subTitle(settings, R.id.item_bind_zfb)));
        settings.findViewById(R.id.item_bind_wx).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat's answer to the authorisation, as its entry activity hands it on
        EventBus.getDefault().post(new WXEntryEvent(100, "wxcode1"));
        waitFor("wx bound", () -> "已绑定".equals(subTitle(settings, R.id.item_bind_wx)));
        settings.findViewById(R.id.item_bind_wx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor("wx unbound", () -> "去绑定".equals(subTitle(settings, R.id.item_bind_wx)) && "解绑成功".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.item_bind_zfb).performClick();
        BindZbfActivity zfb = next(settings, BindZbfActivity.class);
        zfb.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms", () -> backend.lastSmsCode(DOCTOR) != null);
        ((EditText) zfb.findViewById(R.id.ed_code)).setText(backend.lastSmsCode(DOCTOR));
        zfb.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) zfb.findViewById(R.id.ed_zfb_account)).setText("doctor@example.com");
        ((EditText) zfb.findViewById(R.id.ed_code)).setText("");
        zfb.findViewById(R.id.btn_bind).performClick();
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) zfb.findViewById(R.id.ed_code)).setText("bad");
        zfb.findViewById(R.id.btn_bind).performClick();
        waitFor("wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(zfb.isFinishing());
        zfb.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms", () -> backend.lastSmsCode(DOCTOR) != null);
        ((EditText) zfb.findViewById(R.id.ed_code)).setText(backend.lastSmsCode(DOCTOR));
        zfb.findViewById(R.id.btn_bind).performClick();
        waitFor("zfb bound", zfb::isFinishing);

        DoctorWithDrawSettingActivity reopened = Robolectric.buildActivity(DoctorWithDrawSettingActivity.class).setup().get();
        waitFor("zfb shown bound", () -> "已绑定".equals(subTitle(reopened, R.id.item_bind_zfb)));
        reopened.findViewById(R.id.item_bind_zfb).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor("zfb unbound", () -> "去绑定".equals(subTitle(reopened, R.id.item_bind_zfb)) && "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
