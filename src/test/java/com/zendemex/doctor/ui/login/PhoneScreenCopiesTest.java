package com.zendemex.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.ws.ui.DoctorMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;

/** The second copies' own checks: ChangePhoneActivity falls back to the user's mobile; NewBindPhoneActivity goes straight to the main page. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenCopiesTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        CurrentData.user().logout();
        DeviceBean.getInstance().setAccessToken(null);
        backend.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = value.get();
            if (got != null) return got;
        }
        throw new AssertionError("timed out");
    }

    private void login(String path, Map<String, Object> params) throws Exception {
        ResponseBean<MemberBean> member = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> path.equals("open")
                ? Api.Companion.getUserAccountApi().loginByOpenId(params, c) : Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(member.getData());
    }

    @Test
    public void changePhoneWithoutNumberUsesUsersMobileThenOpensBind() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800000001");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode("13800000001"));
        login("mobile", params);

        Activity page = Robolectric.buildActivity(ChangePhoneActivity.class, new Intent()).setup().get();
        assertEquals("请输入手机号138****0001收到的验证码", ((TextView) page.findViewById(R.id.tv_old_number)).getText().toString());
        page.findViewById(R.id.btn_send_code).performClick();
        String code = await(() -> backend.lastSmsCode("13800000001"));
        ((EditText) page.findViewById(R.id.et_code)).setText(code);
        page.findViewById(R.id.btn_bind).performClick();
        Intent next = await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(DoctorNewBindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tag", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void newBindPhoneBindsAndOpensMainPage() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("openId", "o-bind-test");
        params.put("nick", "wx");
        login("open", params);

        Activity page = Robolectric.buildActivity(NewBindPhoneActivity.class, new Intent().putExtra("type", 1).putExtra("tag", 1)).setup().get();
        ((EditText) page.findViewById(R.id.et_phone)).setText("13900000009");
        page.findViewById(R.id.btn_send_code).performClick();
        String code = await(() -> backend.lastSmsCode("13900000009"));
        ((EditText) page.findViewById(R.id.et_code)).setText(code);
        page.findViewById(R.id.btn_bind).performClick();
        Intent next = await(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(DoctorMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13900000009", CurrentData.user().getMemberBean().getMobile());
        assertTrue(page.isFinishing());
    }
}
