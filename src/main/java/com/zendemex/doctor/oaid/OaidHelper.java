/*
 * getDeviceIds returns a status code at once. Given a context, it reads ANDROID_ID on a new thread
 * and posts the value to the listener on the main thread.
 */
package com.zendemex.doctor.oaid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/** Device id for devices where the IMEI is closed to apps: answered later through the listener. */
public class OaidHelper {
    /**
     * Returned when a context was given; the id follows through the listener.
     */
    public static final int RESULT_DELAY = 1008614;
    /**
     * Returned for a null context; no thread starts and the listener is not called.
     */
    public static final int RESULT_NO_CONTEXT = 1008612;

    public interface OnIdsListener {
        void onIdsAvailable(String ids);
    }

    private final OnIdsListener listener;

    public OaidHelper(OnIdsListener listener) {
        this.listener = listener;
    }

    @SuppressLint("HardwareIds")
    public int getDeviceIds(Context context) {
        if (context == null) return RESULT_NO_CONTEXT;
        // The application context is used so the worker thread does not hold on to an activity.
        Context app = context.getApplicationContext();
        // Bound to the main looper, so the listener runs on the main thread whatever thread
        // called.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            // With no listener the id is read and dropped.
            if (listener != null) main.post(() -> listener.onIdsAvailable(id));
        }).start();
        return RESULT_DELAY;
    }
}
