/*
 * Walks the app from its launcher entry and saves a PNG of every screen and showing dialog,
 * printing each capture's visible text. run follows up to five screens, pressing a dialog's
 * positive button or dismissing it. logIn then goes from the main screen through the identity
 * choice to the login form, twice with a logout in between. start builds each activity to visible
 * and runs its looper for about two seconds before show captures it.
 */
package com.zendemex.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import android.widget.EditText;

import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.ui.login.HealthLoginActivity;
import com.zendemex.ws.ui.DoctorMainActivity;

import standin.Backend;

/**
 * The host's part of the README's start command (not a test): starts the stand-in backend, starts the app from its
 * LAUNCHER as Android does, follows each screen it opens, agrees to the consent when asked, then logs in from the logged-out main screen as a doctor and as a consultant
 * (the stand-in seeds both), and writes a PNG of each
 * screen and dialog it shows to -Dscreens (default target/screens) with the screen's visible text on stdout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    /**
     * Output folder from the screens system property, created at the start of run.
     */
    private final File out = new File(System.getProperty("screens", "target/screens"));
    /**
     * Counts captures so file names sort in the order they were taken.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start();
        out.mkdirs();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
            Intent next = new Intent(launch).setClassName(app, info.activityInfo.name);
            Activity activity = null;
            // Stops after five screens, or sooner when a screen starts nothing.
            for (int screens = 0; next != null && screens < 5; screens++) {
                activity = start(next);
                next = shadowOf(activity).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    show(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                    // android.R.id.button1 is an AlertDialog's positive button. A dialog without
                    // one is dismissed so the walk can go on.
                    View agree = dialog.findViewById(android.R.id.button1);
                    if (agree != null) agree.performClick();
                    else dialog.dismiss();
                    idle();
                    // A screen's next intent is read before its dialog is handled. If only the
                    // dialog's answer starts the next screen, it is read again here.
                    if (next == null) next = shadowOf(activity).getNextStartedActivity();
                }
            }
            // then as a person logs in from the logged-out main screen: a doctor, then a consultant
            logIn(activity, R.id.ll_doctor, "13800000002", backend);
            // Logs out so the second pass starts from a logged-out main screen.
            CurrentData.user().logout();
            logIn(start(new Intent(app, DoctorMainActivity.class)), R.id.ll_consult, "13800000001", backend);
        } finally {
            backend.stop();
        }
    }

    /**
     * Each hop builds the intent the previous screen started, so every page on the way is
     * captured. It waits up to five seconds (50 × 100 ms) for the Backend to issue the SMS code
     * and again for the login page to finish, then opens what that page started.
     */
    private void logIn(Activity main, int identity, String mobile, Backend backend) throws Exception {
        main.findViewById(R.id.tv_login).performClick();
        idle();
        Activity select = start(shadowOf(main).getNextStartedActivity());
        select.findViewById(identity).performClick();
        idle();
        HealthLoginActivity login = (HealthLoginActivity) start(shadowOf(select).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.cb_agreement).performClick();
        // in http (debug) mode the page only starts the countdown: the host asks for the code as https mode does
        login.mViewModel.sendSms(mobile, "1");
        for (int i = 0; i < 50 && backend.lastSmsCode(mobile) == null; i++) Thread.sleep(100);
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.lastSmsCode(mobile));
        login.findViewById(R.id.tv_login).performClick();
        // Each round drains the main looper so the login result is handled; the page finishing
        // marks success.
        for (int i = 0; i < 50 && !login.isFinishing(); i++) {
            idle();
            Thread.sleep(100);
        }
        start(shadowOf(login).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component; its class is loaded by name so any screen
        // can be built the same way.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        // Twenty rounds of idle plus a 100 ms sleep give background loads about two seconds to
        // post results before the capture.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(100);
        }
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String name, View root) throws Exception {
        // A view that is already laid out keeps its size. An unlaid dialog decor is measured 720
        // px wide (360dp at xhdpi) with height at most 1280, then laid out to its measured height,
        // at least 1 px so createBitmap gets a valid size.
        int width = root.getWidth() > 0 ? root.getWidth() : 720, height = root.getHeight() > 0 ? root.getHeight() : 1280;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, width, root.getMeasuredHeight());
            height = Math.max(1, root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Zero-padded counter, e.g. 03-DoctorMainActivity.png.
        File file = new File(out, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + file + "\n" + text);
    }

    /**
     * Depth-first walk that skips any view not shown along with its subtree, and lists each
     * non-empty TextView's text indented two spaces. EditTexts and Buttons are TextViews, so their
     * text appears too.
     */
    private void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
