/*
 * Rescales view dimensions from a design width to the current screen width. Each adapt method
 * reads a value from the view or its layout params, passes it through scalePixels and writes the
 * result back. scalePixels relies on toPixels, which applies the unit and screen metrics held by
 * the base class. Text size is scaled inside adaptSize rather than in a separate step.
 */
package screen.adapt;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import screen.adapt.util.DensityUtils;
import screen.adapt.util.ViewSizeUtils;

public class ScaleScreenAdapter extends ScreenAdapter {

    public ScaleScreenAdapter(Context context, int designWidth, int designDpi, float fontScale, String unit) {
        super(context, designWidth, designDpi, fontScale, unit);
    }

    @Override
    public int scale(int value) {
        return scalePixels(value);
    }

    /**
     * 0 and 1 pass through unchanged, so one-pixel values are never scaled away or enlarged. Other
     * values, negatives included, are scaled and then truncated toward zero by the int cast.
     */
    private int scalePixels(int value) {
        if (value == 0) return 0;
        if (value == 1) return 1;
        return (int) toPixels(value);
    }

    /**
     * For px, the value is multiplied by screenWidth / designWidth, which is float division
     * because screenWidth is a float. For dp, with density 2, value 30, designDpi 320, screen 1080
     * and design 720: 30 / 2 rounds to 15, 320 / 160 * 15 = 30, and times 1.5 gives 45. Any other
     * unit yields 0, so scalePixels turns every value above 1 into 0.
     */
    private float toPixels(float value) {
        if ("px".equals(unit)) {
            return value * (screenWidth / designWidth);
        } else if ("dp".equals(unit)) {
            value = DensityUtils.divideRound(density, value);
            return (designDpi / 160.0f * value) * (screenWidth / designWidth);
        }
        return 0; // 无效单位返回 0
    }

    @Override
    public void adaptSize(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int w = params.width;
        // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) keep their
        // meaning.
        if (w > 0) {
            params.width = scalePixels(w);
        }
        int h = params.height;
        if (h > 0) {
            params.height = scalePixels(h);
        }
        adaptTextSize(view);
    }

    private void adaptTextSize(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleTextSize(tv));
        }
    }

    private float scaleTextSize(TextView tv) {
        // getTextSize returns pixels, and fontScale is applied before the unit conversion. The
        // result is set back in raw pixels, so each call scales the current size again.
        return toPixels(tv.getTextSize() * fontScale);
    }

    @Override
    public void adaptPadding(View view) {
        view.setPadding(
            scalePixels(view.getPaddingLeft()),
            scalePixels(view.getPaddingTop()),
            scalePixels(view.getPaddingRight()),
            scalePixels(view.getPaddingBottom())
        );
    }

    @Override
    public void adaptMargin(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Margins exist only on MarginLayoutParams, and other params are left untouched;
        // setLayoutParams hands the changed params back so the view picks them up.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
            margin.leftMargin = scalePixels(margin.leftMargin);
            margin.topMargin = scalePixels(margin.topMargin);
            margin.rightMargin = scalePixels(margin.rightMargin);
            margin.bottomMargin = scalePixels(margin.bottomMargin);
            view.setLayoutParams(margin);
        }
    }

    @Override
    public void adaptMaxSize(View view) {
        // Views without public getMaxWidth/setMaxWidth read as 0, and the write is silently
        // skipped.
        ViewSizeUtils.setMaxWidth(view, scalePixels(ViewSizeUtils.getMaxWidth(view)));
        ViewSizeUtils.setMaxHeight(view, scalePixels(ViewSizeUtils.getMaxHeight(view)));
    }

    @Override
    public void adaptMinSize(View view) {
        ViewSizeUtils.setMinWidth(view, scalePixels(ViewSizeUtils.getMinWidth(view)));
        ViewSizeUtils.setMinHeight(view, scalePixels(ViewSizeUtils.getMinHeight(view)));
    }
}
