/*
 * Toast helpers callable from any thread. They show a short or long toast through the application
 * context.
 */
package com.dubmic.basic.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows a toast from any thread; empty texts and a missing context show nothing. */
public class UIToast {
    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) return;
        // Uses the application context, so the toast holds no activity, with a fallback when none
        // is returned.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable toast = () -> Toast.makeText(app, text, duration).show();
        // Toasts are made on the main looper. From any other thread the toast is posted, and the
        // call returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run(); else new Handler(Looper.getMainLooper()).post(toast);
    }
}
