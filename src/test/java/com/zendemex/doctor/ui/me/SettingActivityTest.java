package com.zendemex.doctor.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.view.CommonSettingItemView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;

/** The settings page of a logged-in user: phone row bound, logout through its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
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

    @Test
    public void loggedInUserSeesBoundPhoneAndLogsOut() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", "13800000002");
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode("13800000002"));
        ResponseBean<MemberBean> login = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(login.getData());

        Activity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("已绑定", ((CommonSettingItemView) page.findViewById(R.id.item_bind_phone)).getSubTitle());
        View logout = page.findViewById(R.id.btn_login_out);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CurrentData.getInstance().isLogin());
        assertEquals(DoctorMainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
