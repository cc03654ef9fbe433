package com.zendemex.ws.ui.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.utils.ClickGuard;
import com.zendemex.doctor.api.Api;
import com.zendemex.ws.ui.DoctorMainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import app.card.factory.SchemeRouter;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import standin.Backend;

/** Starts the stand-in backend for a job test, logs in as its consultant or doctor and acts on screens as a finger does. */
@Config(qualifiers = "w400dp-h1600dp") // tall enough for the workbench lists to bind whole
public abstract class JobsTestBase {
    protected final long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    private final List<ActivityController<?>> started = new ArrayList<>();
    protected Backend backend;

    @Before
    public void setUp() throws Exception {
        UserDefaults.init(RuntimeEnvironment.getApplication());
        UserDefaults.getInstance().setValue("privateNotice", 1);
        UserDefaults.getInstance().setValue("notice", false);
        UserDefaults.getInstance().setValue("first_storage_close", 1);
        Field last = ClickGuard.class.getDeclaredField("lastClick"); // static across tests; the clock restarts
        last.setAccessible(true);
        last.setLong(null, -500);
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> page : started) page.destroy();
        CurrentData.getInstance().clear();
        DeviceBean.getInstance().setAccessToken(null);
        backend.stop();
    }

    protected static <T> T call(Function<Continuation<? super ResponseBean<T>>, Object> request) throws InterruptedException {
        ResponseBean<T> response = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> request.apply(c));
        assertEquals(response.getMsg(), 1, response.getResult());
        return response.getData();
    }

    /** From the start (the logged-out main screen), logs in by SMS code as the stand-in's consultant (role 1) or doctor (role 5), as the login page does. */
    protected void login(String mobile, int role) throws Exception {
        start(DoctorMainActivity.class, new Intent()); // the logged-out main screen loads the remote config first
        waitFor("config", () -> CurrentData.remoteConfig().get().setting != null);
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> Api.Companion.getUserAccountApi().sendSms(params, c));
        params.put("smsCode", backend.lastSmsCode(mobile));
        MemberBean member = call(c -> Api.Companion.getUserAccountApi().loginByMobile(params, c));
        CurrentData.getInstance().saveMember(member);
        UserDefaults.getInstance().setValue("roletype", role);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        started.add(page);
        return page.get();
    }

    protected <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return start(type, started(from, type));
    }

    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
        }
    }

    protected static View find(View view, String text) {
        return find(view, text, !whole);
    }

    protected static View shown(Activity screen, String text) throws InterruptedException {
        View[] v = new View[1];
        waitFor("shown: " + text, () -> (v[0] = find(screen.getWindow().getDecorView(), text)) != null);
        return v[0];
    }

    /** Taps the text shown under root as a finger does: the nearest view that takes the click, a second after the last tap. */
    protected static void tap(View root, String text) throws InterruptedException {
        View[] v = new View[1];
        waitFor("shown: " + text, () -> (v[0] = find(root, text)) != null);
        while (!v[0].hasOnClickListeners()) v[0] = (View) v[0].getParent();
        click(v[0]);
    }

    protected static void tap(Activity screen, String text) throws InterruptedException {
        tap(screen.getWindow().getDecorView(), text);
    }

    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // helpers that several job tests share

    /** Whether find, shown and tap match a view's whole text rather than a part of it; a class that looks for whole texts sets it in its constructor. */
    protected static boolean whole;

    protected JobsTestBase() {
        whole = false;
    }

    /** The shown text view whose text is this text (part: that holds it), or null. */
    protected static View find(View view, String text, boolean part) {
        if (view == null || !view.isShown()) return null;
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (shown != null && (part ? shown.contains(text) : shown.equals(text))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, part);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The intent of the next screen that from starts, once it has started one. */
    protected static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("next screen of " + from.getClass().getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static Intent started(Activity from, Class<?> type) throws InterruptedException {
        Intent next = started(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A route opened from a screen of the app, as the app opens it, and the screen it starts. */
    protected <T extends Activity> T route(Activity from, String url, Class<T> type) throws InterruptedException {
        SchemeRouter.getInstance().open(from, url);
        return next(from, type);
    }

    /** The stand-in's doctor logged in (with the doctor info the app keeps), then the main screen the app opens. */
    protected DoctorMainActivity loginAsDoctor() throws Exception {
        login("13800000002", 5);
        CurrentData.user().updateDoctorInfo(call(c -> Api.Companion.getUserAccountApi().getDoctorInfo(c)));
        return start(DoctorMainActivity.class, new Intent());
    }

    /** The window of the dialog showing last, or null. */
    protected static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    protected static void toast(String text) throws InterruptedException {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a list row: the row of the RecyclerView that holds the view, else the view itself. */
    protected static void tapRow(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        (row.getParent() instanceof RecyclerView ? row : view).performClick();
    }

    /** A result that a picker or cropper hands back to the page. */
    protected static void result(Activity page, int request, int code, Intent data) throws Exception {
        Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        method.setAccessible(true);
        method.invoke(page, request, code, data);
    }
}
