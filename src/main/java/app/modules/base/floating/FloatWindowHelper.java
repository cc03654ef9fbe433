package app.modules.base.floating;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Whether the app may draw the floating call window over other apps. */
public class FloatWindowHelper {
    private static final FloatWindowHelper INSTANCE = new FloatWindowHelper();

    public static FloatWindowHelper getInstance() {
        return INSTANCE;
    }

    public boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
