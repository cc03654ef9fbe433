/*
 * Converts between dp and px using the display density, rounding by adding 0.5 before the int
 * cast; for negative results the cast truncates toward zero instead.
 */
package screen.adapt.util;

import android.content.Context;

public class DensityUtils {

	public static final String TAG = "dp2pxUtils";

	public static int dpToPx(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * density + 0.5f);
	}
	
	public static int pxToDp(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / density + 0.5f);
	}

	public static int multiplyRound(float a, float b) {
		return (int) (a * b + 0.5f);
	}

	/**
	 * Divides the second argument by the first and rounds: divideRound(2, 30) gives 15.
	 */
	public static int divideRound(float a, float b) {
		return (int) (b / a + 0.5f);
	}
}
