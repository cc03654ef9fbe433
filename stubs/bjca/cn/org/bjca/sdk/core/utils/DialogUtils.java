// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogUtils {
    private static Dialog loading;

    public static void showLoading(Activity activity) {
        closeLoading();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
        loading = dialog;
    }

    public static void closeLoading() {
        if (loading != null) {
            if (loading.isShowing()) loading.dismiss();
            loading = null;
        }
    }
}
