package app.consult.prefs;

import android.content.Context;

/**
 * Screen measures.
 */
public class ScreenUtil {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
