/*
 * Device helpers: screen metrics, the device id, and a check of the full-screen window flag.
 */
package com.dubmic.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.cache.UserDefaults;

/** The screen size, this device's id (kept across restarts) and whether a screen is full screen. */
public class DeviceUtil {
    public static DisplayMetrics getScreenSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Returns a copy, so callers can change it without touching the resources' own metrics
        // object.
        metrics.setTo(context.getResources().getDisplayMetrics());
        return metrics;
    }

    public static String getDid(Context context) {
        // UserDefaults is initialised with the context on every call, before DeviceBean is asked
        // for the id.
        UserDefaults.init(context);
        return DeviceBean.getInstance().getDeviceId();
    }

    public static boolean isFullScreen(Activity activity) {
        // Only the window's FLAG_FULLSCREEN is tested.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
