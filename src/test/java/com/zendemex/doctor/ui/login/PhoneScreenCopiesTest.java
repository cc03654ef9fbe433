/*
 * Checks ChangePhoneActivity and NewBindPhoneActivity against the backend from JobsTestBase,
 * clicking views directly and polling for the SMS code the backend records. ChangePhoneActivity,
 * opened with no number, masks and verifies the logged-in user's mobile, then hands over to
 * DoctorNewBindPhoneActivity. NewBindPhoneActivity, after an open-id login, binds a new number and
 * opens the main page.
 */
package com.zendemex.doctor.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.api.Api;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The second copies' own checks: ChangePhoneActivity falls back to the user's mobile; NewBindPhoneActivity goes straight to the main page. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenCopiesTest extends JobsTestBase {
    @Test
    public void changePhoneWithoutNumberUsesUsersMobileThenOpensBind() throws Exception {
        // Logs in as the consultant with role 1; this account's mobile is the number the page
        // falls back to.
        login("13800000001", 1);

        Activity page = start(ChangePhoneActivity.class, new Intent());
        // The middle four digits are masked: 13800000001 shows as 138****0001.
        assertEquals("请输入手机号138****0001收到的验证码", ((TextView) page.findViewById(R.id.tv_old_number)).getText().toString());
        page.findViewById(R.id.btn_send_code).performClick();
        // Unlike the login page, clicking send is enough here for the backend to record a code.
        waitFor("sms code", () -> backend.lastSmsCode("13800000001") != null);
        ((EditText) page.findViewById(R.id.et_code)).setText(backend.lastSmsCode("13800000001"));
        page.findViewById(R.id.btn_bind).performClick();
        Intent next = started(page, DoctorNewBindPhoneActivity.class);
        // The tag 1 is handed on to the bind page.
        assertEquals(1, next.getIntExtra("tag", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void newBindPhoneBindsAndOpensMainPage() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("openId", "o-bind-test");
        params.put("nick", "wx");
        // Logs in through the open-id API and saves the returned member, so the bind page has a
        // logged-in user to bind the number to.
        CurrentData.getInstance().saveMember(call(c -> Api.Companion.getUserAccountApi().loginByOpenId(params, c)));

        Activity page = start(NewBindPhoneActivity.class, new Intent().putExtra("type", 1).putExtra("tag", 1));
        ((EditText) page.findViewById(R.id.et_phone)).setText("13900000009");
        page.findViewById(R.id.btn_send_code).performClick();
        waitFor("sms code", () -> backend.lastSmsCode("13900000009") != null);
        ((EditText) page.findViewById(R.id.et_code)).setText(backend.lastSmsCode("13900000009"));
        page.findViewById(R.id.btn_bind).performClick();
        started(page, DoctorMainActivity.class);
        // The bound number replaces the member's mobile in CurrentData.
        assertEquals("13900000009", CurrentData.user().getMemberBean().getMobile());
        assertTrue(page.isFinishing());
    }
}
