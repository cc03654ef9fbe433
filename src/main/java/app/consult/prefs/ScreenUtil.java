/*
 * Reads screen measures from a Context's resources. The status bar height is looked up by its
 * system dimen name and is 0 when the platform has none. The display metrics are packed into a
 * float array.
 */
package app.consult.prefs;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public class ScreenUtil {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Width and height in pixels, density and scaled density.
     */
    public static float[] getScreenInfo(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new float[]{m.widthPixels, m.heightPixels, m.density, m.scaledDensity};
    }
}
