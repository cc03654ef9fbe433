/*
 * setup runs both steps in order. setupWindow lets content extend under a transparent status bar
 * with stable insets. setupStyle switches the status bar icons to dark on API 23 and up. Each step
 * ORs its flags into the decor view's current visibility, so flags set earlier survive.
 */
package com.zendemex.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar setup of full-screen pages: content drawn under a transparent status bar with dark
 * icons.
 */
public class ActivityUtil {
    public static void setup(Activity activity) {
        setupWindow(activity);
        setupStyle(activity);
    }

    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // The translucent-status flag must be cleared and bar backgrounds drawn by the window;
        // otherwise setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void setupStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
