package com.zendemex.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dubmic.basic.AppBuildConfig;
import com.dubmic.basic.bean.event.EventAppStatusBean;
import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.fresco.FrescoConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * The application: sets up preferences and images, hands on to the subclass with whether this is the main process and a
 * newly installed version, then to the build type's step; posts EventAppStatusBean as the app starts and as it moves
 * between foreground and background.
 */
public abstract class BaseApplication extends Application {
    private static final String KEY_VERSION_CODE = "base_app_version_code";

    public static BaseApplication instance;

    private int startedActivities;
    private boolean wentBackground;

    public abstract void onCreate(boolean isMainProcess, boolean isNewApk);

    public abstract void onDebugMode(boolean isMainProcess, boolean isNewApk);

    public abstract void onReleaseMode(boolean isMainProcess, boolean isNewApk);

    public abstract void onBetaMode(boolean isMainProcess, boolean isNewApk);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        UserDefaults.init(this);
        FrescoConfig.init(this);
        boolean isMainProcess = getPackageName().equals(getProcessName(this, android.os.Process.myPid()));
        int lastCode = UserDefaults.getInstance().getValue(KEY_VERSION_CODE, -1);
        boolean isNewApk = lastCode != AppBuildConfig.VERSION_CODE;
        if (isNewApk) UserDefaults.getInstance().setValue(KEY_VERSION_CODE, AppBuildConfig.VERSION_CODE);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        onCreate(isMainProcess, isNewApk);
        if ("debug".equalsIgnoreCase(AppBuildConfig.BUILD_TYPE)) {
            onDebugMode(isMainProcess, isNewApk);
        } else if ("beta".equalsIgnoreCase(AppBuildConfig.BUILD_TYPE)) {
            onBetaMode(isMainProcess, isNewApk);
        } else {
            onReleaseMode(isMainProcess, isNewApk);
        }
        registerActivityLifecycleCallbacks(new StatusCallbacks());
        EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.INITIALIZATION));
    }

    /** Name of the process with the given id: from the activity manager, else from /proc. */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) return info.processName;
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String line = reader.readLine();
            return line == null ? null : line.trim().replace("\u0000", "");
        } catch (Exception e) {
            return null;
        }
    }

    private class StatusCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0 && wentBackground) {
                EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.FOREGROUND));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0 && --startedActivities == 0) {
                wentBackground = true;
                EventBus.getDefault().post(new EventAppStatusBean(EventAppStatusBean.Status.BACKGROUND));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
