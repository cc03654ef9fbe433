/*
 * Checks the app's launch entry by building whatever activity the manifest registers for MAIN and
 * LAUNCHER, with an extra_info value. setUp binds UserDefaults and resets PrivacyNoticeUtil before
 * each test. Without consent the launcher shows an alert and starts nothing until its positive
 * button is pressed. Agreeing stores privateNotice 1, starts the main page with extra_info passed
 * on, and finishes the launcher. With privateNotice already 1, the main page starts at once.
 */
package com.zendemex.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.dubmic.basic.cache.UserDefaults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.consult.prefs.PrivacyNoticeUtil;

/** The start as Android does it: the manifest's LAUNCHER asks the privacy consent, then opens the main page with its extras. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String MAIN_PAGE = "com.zendemex.ws.ui.DoctorMainActivity";

    @Before
    public void setUp() {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        PrivacyNoticeUtil.reset();
    }

    @SuppressWarnings("unchecked")
    private Activity startLauncher(String extraInfo) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no LAUNCHER activity in the manifest", info);
        Intent start = new Intent(launch).setClassName(info.activityInfo.packageName, info.activityInfo.name).putExtra("extra_info", extraInfo);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, start).setup().get();
    }

    @Test
    public void launcherAsksConsentThenOpensMainPage() throws Exception {
        Activity launcher = startLauncher("zdhealth://home");
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        // Until consent is given the launcher must not have started anything.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's follow-up work runs on the main looper, so the looper is drained before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();

        // The default of 0 means an unset key reads as 0, so 1 proves the answer was written.
        assertEquals(1, UserDefaults.getInstance().getValue("privateNotice", 0));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MAIN_PAGE, next.getComponent().getClassName());
        assertEquals("zdhealth://home", next.getStringExtra("extra_info"));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launcherOpensMainPageAtOnceOnceAgreed() throws Exception {
        UserDefaults.getInstance().setValue("privateNotice", 1);
        Activity launcher = startLauncher(null);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MAIN_PAGE, next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
