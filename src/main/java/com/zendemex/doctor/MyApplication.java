/*
 * Application class that writes build metadata, starts shared services and tracks activity state
 * for the whole app. In onCreate() the AppBuildConfig fields are written before super.onCreate(),
 * then push, monitoring and data setup run only when the stored privateNotice value is non-zero, a
 * gate repeated in the per-process and per-mode callbacks. A lifecycle callback keeps a count of
 * started activities that drives the static isForeground flag, records whether a video or voice
 * chat activity exists, and mirrors each activity into ActivityTaskManager. Status events from
 * EventBus are mapped to AppStatusInfo.appStatus and a device report.
 */
package com.zendemex.doctor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dubmic.basic.AppBuildConfig;
import com.dubmic.basic.bean.event.EventAppStatusBean;
import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.fresco.FrescoConfig;
import com.dubmic.basic.log.ActionAgent;
import com.dubmic.basic.log.Config;
import com.dubmic.basic.log.Log;
import com.dubmic.basic.system.AppStatusInfo;
import com.dubmic.module.share.Constants;
import com.zendemex.base.BaseApplication;
import com.zendemex.base.bean.report.DeviceReportBean;
import com.zendemex.doctor.ui.audiovideo.VideoChatSwActivity;
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity;
import com.zendemex.doctor.utils.ActivityManager;

import screen.adapt.ScreenAdapter2;
import app.consult.prefs.AuthChecker;
import app.consult.prefs.AppSetup;
import zendemex.base.AppBoolConfig;
import app.consult.prefs.AppMonitor;
import app.logging.AppLogSender;
import zendemex.base.init.DataInitializer;
import ui.web.PushRegistrar;
import app.card.factory.ActivityTaskManager;
import app.card.factory.SchemeRouter;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyApplication extends BaseApplication {

    /**
     * Set in onCreate(boolean, boolean); getInstance and getAppInstance both return it and give
     * null before that call.
     */
    public static MyApplication instance2;
    /**
     * Static so code without an application reference can read it; only refreshForegroundFlag
     * changes it.
     */
    public static boolean isForeground;
    public static final String TAG = "Application";

    /**
     * Activity的数量
     */
    public int activityCount;


    /**
     * Set when a VideoChatSwActivity is created and cleared when one is destroyed; voiceChatActive
     * does the same for VoiceChatSwActivity.
     */
    public boolean videoChatActive = false;

    public boolean voiceChatActive = false;

    /**
     * Assigns instance2 before anything else. Route registration, share keys and main-process push
     * setup run only in the main process, while the plain push register call runs in every
     * process; both push steps require privateNotice to be non-zero.
     */
    @Override
    public void onCreate(boolean isMainProcess, boolean isNewApk) {
        instance2 = this;
        if (isMainProcess) {
            SchemeRouter.getInstance().registerRoutes();
            configureShareKeys();
            if (UserDefaults.getInstance().getValue("privateNotice", 0) != 0) {
                PushRegistrar.getInstance().initMainProcess(this);
                PushRegistrar.getInstance().registerMainProcess(this);
            }
        }
        if (UserDefaults.getInstance().getValue("privateNotice", 0) != 0) {
            PushRegistrar.getInstance().register(this);
        }
        FrescoConfig.isDebug = false;
    }


    /**
     * 配置的分享相关的key
     */
    private void configureShareKeys() {
        // Writes the share module's static key fields; called only from the main-process branch of
        // onCreate(boolean, boolean).
        Constants.WE_CHAT_APP_ID = "YOUR_WECHAT_APP_ID";
        Constants.WE_CHAT_SECRET = "YOUR_WECHAT_SECRET";
        Constants.QQ_APP_ID = "YOUR_QQ_APP_ID";

        Constants.WE_BO_APP_KEY = "YOUR_WEIBO_APP_KEY";
        Constants.WE_BO_SECRET = "YOUR_WEIBO_SECRET";

        Constants.DINGDING_APP_ID = "YOUR_DINGDING_APP_ID";

        Constants.AUTO_SIGN_DEBUG = "YOUR_AUTO_SIGN_DEBUG_APP_ID";
        Constants.AUTO_SIGN_RELEASE = "YOUR_AUTO_SIGN_RELEASE_APP_ID";


    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    /**
     * Derives isForeground from activityCount and logs both: 1 started activity gives true, and
     * stopping it brings the count to 0 and gives false.
     */
    private void refreshForegroundFlag() {
        if (activityCount > 0) {
            isForeground = true;
        } else {
            isForeground = false;
        }
        Log.e(TAG + "activityCount=", activityCount + "-------isForeground=" + isForeground);
    }

    public static MyApplication getInstance() {
        return instance2;
    }

    /**
     * The setup runs on a new thread so it does not block the caller, and code that depends on it
     * may run before it finishes.
     */
    @Override
    public void onDebugMode(boolean isMainProcess, boolean isNewApk) {
        initDebugInBackground();
    }


    @Override
    public void onReleaseMode(boolean isMainProcess, boolean isNewApk) {
        initReleaseInBackground();
    }

    /**
     * Unlike the debug and release paths, this setup runs on the calling thread.
     */
    @Override
    public void onBetaMode(boolean isMainProcess, boolean isNewApk) {
        Config.seLevel(0);
        AppLogSender.getInstance(getApplicationContext()).setLogLevel(2);
        if (UserDefaults.getInstance().getValue("privateNotice", 0) != 0) {
            PushRegistrar.getInstance().setup(instance2);
        }
        // getProcessName is given this process's pid, so the log line names the process this
        // callback ran in.
        Log.i("Application", String.format(Locale.CHINA, "%s mainProcess:(%b) isNewApp:(%b)", getProcessName(this, Process.myPid()), isMainProcess, isNewApk));

    }

    private void initDebugInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppBoolConfig.getInstance().init(getApplicationContext());
                Config.seLevel(0);
                AppLogSender.getInstance(getApplicationContext()).setLogLevel(1);
                if (UserDefaults.getInstance().getValue("privateNotice", 0) != 0) {
                    PushRegistrar.getInstance().setup(MyApplication.getInstance());
                }
            }
        }).start();
    }

    private void initReleaseInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The level comes from the log_level key of the system_setting preferences, opened
                // with mode 0, and is 6 when the key is unset.
                Config.seLevel(getSharedPreferences("system_setting", 0).getInt("log_level", 6));
                // In release the log-sender level is set only when privateNotice is non-zero,
                // whereas the debug path always sets it.
                if (UserDefaults.getInstance().getValue("privateNotice", 0) != 0) {
                    AppLogSender.getInstance(getApplicationContext()).setLogLevel(2);
                    PushRegistrar.getInstance().setup(MyApplication.getInstance());
                }

            }
        }).start();
    }

    public static MyApplication getAppInstance() {
        return instance2;
    }

    /**
     * 监听前后台
     */
    @Override
    public void onCreate() {
        // These inits and the AppBuildConfig writes below come before super.onCreate(), so the
        // values are already set when it runs.
        ScreenAdapter2.init(this);
        ActivityManager.Companion.getInstance().initManager(this);
        AppSetup.init(this);
        //是否开启debug
        AppBuildConfig.DEBUG = false;
        AppBuildConfig.BUILD_TYPE = "release";
        AppBuildConfig.VERSION_CODE = 6;
        AppBuildConfig.VERSION_NAME = "1.0.9";
        AppBuildConfig.API_VERSION_NAME = "1.5.5";
        AppBuildConfig.TIMESTAMP = 1655690916298L;
        AppBuildConfig.APP_IDENTITY = "zendemex";
        super.onCreate();
        if (UserDefaults.getInstance().getValue("privateNotice", 0) != 0) {
            AppMonitor.getInstance().start();
            PushRegistrar.getInstance().initSdk(this);
            PushRegistrar.getInstance().startService(this);
        }
        // Data initialization needs both AuthChecker.check to pass and privateNotice to be
        // non-zero; check is evaluated first.
        if (AuthChecker.check(this) && UserDefaults.getInstance().getValue("privateNotice", 0) != 0) {
            DataInitializer.getInstance().init(this);
        }
        // Registered after super.onCreate(), so only lifecycle events from this point on are
        // counted or tracked.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                if (activity instanceof VideoChatSwActivity) {
                    videoChatActive = true;
                }
                if (activity instanceof VoiceChatSwActivity) {
                    voiceChatActive = true;
                }
                ActivityTaskManager.Companion.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // The count rises on start and falls on stop, so it counts started activities, not
                // resumed ones; the foreground flag is refreshed at resume rather than here.
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                refreshForegroundFlag();
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Example: going from activity A to B starts and resumes B (count 2) before A
                // stops (count 1), so isForeground stays true across the switch.
                activityCount--;
                refreshForegroundFlag();
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if (activity instanceof VideoChatSwActivity) {
                    videoChatActive = false;
                }
                if (activity instanceof VoiceChatSwActivity) {
                    voiceChatActive = false;
                }
                // Keeps ActivityTaskManager in step with the addActivity call in
                // onActivityCreated.
                ActivityTaskManager.Companion.getInstance().removeActivity(activity);
            }
        });
    }

    /**
     * Runs on the main thread when EventBus delivers it; each known status sets appStatus and
     * sends one event whose DeviceReportBean code differs per status, and any other status changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStatusChanged(EventAppStatusBean bean) {
        if (bean.getStatus() == EventAppStatusBean.Status.BACKGROUND) {
            AppStatusInfo.appStatus = 2;
            ActionAgent.event(10, 10000, "create", new DeviceReportBean(1));
        } else if (bean.getStatus() == EventAppStatusBean.Status.FOREGROUND) {
            AppStatusInfo.appStatus = 1;
            ActionAgent.event(10, 10000, "create", new DeviceReportBean(2));
        } else if (bean.getStatus() == EventAppStatusBean.Status.INITIALIZATION) {
            AppStatusInfo.appStatus = 1;
            ActionAgent.event(10, 10000, "create", new DeviceReportBean(0));
        }
    }

    public boolean isVideoChatActive() {
        return videoChatActive;
    }

    public boolean isVoiceChatActive() {
        return voiceChatActive;
    }
}
