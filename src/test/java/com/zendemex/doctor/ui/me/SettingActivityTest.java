/*
 * Logs in as a doctor, opens SettingActivity and checks the bound-phone row and the logout flow.
 * The logout button opens a confirm dialog whose right button logs the user out, after which the
 * page starts DoctorMainActivity and finishes.
 */
package com.zendemex.doctor.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.view.CommonSettingItemView;
import com.zendemex.doctor.R;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.work.JobsTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings page of a logged-in user: phone row bound, logout through its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends JobsTestBase {
    @Test
    public void loggedInUserSeesBoundPhoneAndLogsOut() throws Exception {
        login("13800000002", 5);
        Activity page = start(SettingActivity.class, new Intent());
        // The subtitle reads 已绑定 (bound) because the logged-in doctor has a phone number.
        assertEquals("已绑定", ((CommonSettingItemView) page.findViewById(R.id.item_bind_phone)).getSubTitle());
        View logout = page.findViewById(R.id.btn_login_out);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        View confirm = dialog();
        assertNotNull(confirm);
        // btn_right confirms the logout; idling the looper lets the queued work finish before the
        // assertions.
        confirm.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(CurrentData.getInstance().isLogin());
        started(page, DoctorMainActivity.class);
        assertTrue(page.isFinishing());
    }
}
