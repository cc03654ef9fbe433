/*
 * Base for the IM screen tests. Before each test it seeds preference flags and starts a local
 * Backend. After each test it destroys every screen it started, drops the IM socket, clears the
 * login and stops the backend. Activities are built through start, which records their controllers
 * so tearDown can destroy them. await advances the Robolectric main looper in small steps while
 * polling a condition, so network answers on other threads have time to land, and the other
 * helpers post forms to the backend as a client or find and tap views by their text.
 */
package com.zendemex.doctor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.system.AppStatusInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.ChatBean;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.ui.login.HealthLoginActivity;
import com.zendemex.doctor.ui.message.MessageDetailListActivity;
import com.zendemex.doctor.ui.message.list.SystemNotifyActivity;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.callback.SocketManager;
import app.card.factory.SchemeRouter;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import standin.Backend;

/** Logs in from the main screen, acts as a client over the stand-in, finds and taps screens' texts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ImScreens {
    /**
     * These are the member ids of the two accounts. The backend counts IM logins per id, and say
     * addresses messages to them.
     */
    static final String CONSULTANT = "1001", DOCTOR = "1002";
    Application app;
    Backend backend;
    /**
     * Holds every controller that start built, and tearDown destroys each one. started(Class)
     * reads intents and not this list.
     */
    final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * One client serves both the form posts and any extra WebSocket connection.
     */
    final OkHttpClient http = new OkHttpClient();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // UserDefaults is initialised before any value is set on it.
        UserDefaults.init(app);
        UserDefaults.getInstance().setValue("privateNotice", 1);
        UserDefaults.getInstance().setValue("notice", false);
        UserDefaults.getInstance().setValue("first_storage_close", 1);
        // A fresh backend for each test; tests read its urls and counters.
        backend = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        // Screens are destroyed first, then the socket, the login and the backend go.
        for (ActivityController<?> page : started) page.destroy();
        SocketManager.getInstance().disconnect();
        SocketManager.getInstance().state = 0; // the next test's login connects to its own stand-in, as a new process does
        CurrentData.getInstance().clear();
        // The device-wide token is cleared too, so the next test starts logged out.
        DeviceBean.getInstance().setAccessToken(null);
        backend.stop();
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Each pass idles the main looper for 50 ms of Robolectric time and then sleeps 30 ms of
        // real time, so both posted main-thread tasks and background threads progress. The
        // condition is checked after idling, and once 15 s of real time have passed the test fails
        // naming what it waited for.
        for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + what);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T start(Intent intent) throws Exception {
        assertNotNull(intent);
        // The activity class is read from the intent's component, so the intent must be explicit.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through its lifecycle to resumed.
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup().visible();
        started.add(page);
        // Idling runs what the lifecycle callbacks posted before the page is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return page.get();
    }

    /** From the logged-out main screen as a person logs in: 登录 → identity → phone and SMS code; the main screen it opens, its IM logged in. */
    DoctorMainActivity logIn(int identity, String mobile, String member) throws Exception {
        Activity main = start(new Intent(app, DoctorMainActivity.class));
        // The remote config must name this backend's socket address before login, so the IM
        // connects to it.
        await("config", () -> backend.wsUrl().equals(CurrentData.remoteConfig().get().setting.getWebsocket()));
        main.findViewById(R.id.tv_login).performClick();
        // Each screen is built with start from the intent the previous screen started, because
        // Robolectric does not launch started activities by itself.
        Activity select = start(shadowOf(main).getNextStartedActivity());
        select.findViewById(identity).performClick();
        HealthLoginActivity login = start(shadowOf(select).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.cb_agreement).performClick();
        // The SMS code is requested through the screen's view model rather than a button, then
        // read back from the backend.
        login.mViewModel.sendSms(mobile, "1");
        await("sms code", () -> backend.lastSmsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(backend.lastSmsCode(mobile));
        login.findViewById(R.id.tv_login).performClick();
        // The login screen finishing marks a completed login, and the screen it starts next is the
        // main screen.
        await("login", login::isFinishing);
        DoctorMainActivity home = start(shadowOf(login).getNextStartedActivity());
        // The main screen is returned only once the backend has seen this member's IM login.
        await("im login", () -> backend.imLogins(member) > 0);
        return home;
    }

    /** A form post to the stand-in as the holder of this token; the answer's data. */
    JsonObject post(String token, String path, String... form) {
        FormBody.Builder body = new FormBody.Builder();
        // The form is given as name, value pairs, read two at a time.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        // The token travels in header p as URL-safe Base64 of a small JSON object. member posts
        // with an empty token, before any login.
        String p = Base64.getUrlEncoder().encodeToString(("{\"token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
        try (okhttp3.Response response = http.newCall(new Request.Builder().url(backend.url() + path).header("p", p).post(body.build()).build()).execute()) {
            // The whole answer is parsed as one JSON object and returned as is, with result and
            // data both included.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            // Wrapped as unchecked, so post can be called inside the lambdas given to await.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A client (a new member) logs in by SMS code; its member (id, accessToken). */
    JsonObject member(String mobile) throws Exception {
        post("", "/user/secure/sendSms", "mobile", mobile);
        // The code just sent is read back from the backend and used to log in.
        return post("", "/user/login/mobile", "mobile", mobile, "smsCode", backend.lastSmsCode(mobile)).getAsJsonObject("data");
    }

    String client(String mobile) throws Exception {
        return member(mobile).get("accessToken").getAsString();
    }

    void say(String token, String to, String business, String text) throws Exception {
        String body = "{\"messageTyp\":\"0\",\"extBean\":{\"content\":\"" + text + "\"},\"userBean\":{\"nickname\":\"小张\"}}";
        // The backend must accept each message with result 1.
        assertEquals(1, post(token, "/im/user/sendMessage", "targetId", to, "businessId", business, "body", body).get("result").getAsInt());
    }

    int unread(String token) {
        // Returns the unread number the backend holds for this token's member.
        return post(token, "/message/message/queryMessageCount").getAsJsonObject("data").get("unReadNum").getAsInt();
    }

    /** The next screen of this type that the app starts (screens it started before are passed over). */
    Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(type.getSimpleName(), () -> {
            // Intents are drained from the application's started queue across polls. Ones of other
            // types are consumed, so a later call cannot find them.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first shown view whose text holds this text ("=text": is this text). */
    static View find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so the search does not go below it.
        if (view.getVisibility() != View.VISIBLE) return null;
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        // A leading '=' asks for equality with the rest of the text. Otherwise any text containing
        // it matches, so '条]' finds any bracketed count.
        if (shown != null && (text.startsWith("=") ? shown.equals(text.substring(1)) : shown.contains(text))) return view;
        if (view instanceof ViewGroup) {
            // Children are searched depth first in order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tap(Activity page, String text) {
        // The matched text view may not handle clicks itself, so tap climbs to the first ancestor
        // whose performClick handles the click.
        View view = find(page.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.performClick()) view = (View) view.getParent();
        // Idling runs what the click posted before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Activity page, String text) {
        // The search starts from the page's decor view, so views in a dialog's separate window are
        // not seen.
        return find(page.getWindow().getDecorView(), text) != null;
    }


    /**
     * Uses the same climb as the page tap, but searches the dialog's own window.
     */
    static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.performClick()) view = (View) view.getParent();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
