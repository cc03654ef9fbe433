/*
 * Shows the privacy consent dialog on a resumed activity until consent is stored. Static state
 * holds the answer read from UserDefaults (null until read), the dialog on screen and the activity
 * that owns it. Only one dialog exists at a time. onPause of its owner dismisses it, so the next
 * resumed page shows it again. refresh and reset make the next check read the stored value afresh.
 */
package app.consult.prefs;

import android.app.Activity;
import android.app.AlertDialog;

import com.dubmic.basic.cache.UserDefaults;

/**
 * The privacy consent: until it is given, each resumed page asks for it; agreeing stores
 * "privateNotice" = 1 in UserDefaults, which the application reads before starting its services.
 */
public class PrivacyNoticeUtil {
    public static final String KEY = "privateNotice";

    private static Boolean agreed;
    private static AlertDialog dialog;
    private static Activity owner;

    public static void onResume(final Activity activity) {
        onResume(activity, null);
    }

    public static void onResume(final Activity activity, final Runnable onAgreed) {
        // A dialog already showing or a stored consent means there is nothing to do, and a
        // finishing activity gets no dialog.
        if (activity == null || activity.isFinishing() || dialog != null || isAgreed()) {
            return;
        }
        owner = activity;
        dialog = new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("使用前请阅读并同意《用户协议》与《隐私政策》。同意后我们才会启动推送、统计等服务。")
                .setCancelable(false)
                .setPositiveButton("同意", (d, which) -> {
                    UserDefaults.getInstance().setValue(KEY, 1);
                    agreed = true;
                    forget();
                    if (onAgreed != null) onAgreed.run();
                })
                .setNegativeButton("不同意", (d, which) -> {
                    forget();
                    // Refusing closes the page that asked; the stored value stays 0, so the next
                    // resumed page asks again.
                    activity.finish();
                })
                .show();
    }

    public static void onPause(Activity activity) {
        if (dialog != null && owner == activity) {
            dialog.dismiss();
            forget();
        }
    }

    /**
     * Reads the stored answer again at the next check.
     */
    public static void refresh() {
        agreed = null;
    }

    public static void reset() {
        if (dialog != null) {
            dialog.dismiss();
        }
        forget();
        agreed = null;
    }

    private static boolean isAgreed() {
        if (agreed == null) {
            agreed = UserDefaults.getInstance().getValue(KEY, 0) != 0;
        }
        return agreed;
    }

    private static void forget() {
        dialog = null;
        owner = null;
    }
}
