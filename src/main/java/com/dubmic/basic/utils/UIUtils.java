/*
 * Converts dp to pixels with the context's display density.
 */
package com.dubmic.basic.utils;

import android.content.Context;

/** dp to pixels on the context's screen. */
public class UIUtils {
    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest for positive dp: 10 dp at density 2.75
        // gives 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Same as the float dp2px.
     */
    public static float dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
