/*
 * Base for adapters that rescale a view tree. The constructor stores the design width, dpi, font
 * scale and unit, then loads the screen metrics. adapt or adaptView walks the tree and hands each
 * view to a visitor, which calls back into the subclass's adapt methods. refresh reloads the
 * metrics.
 */
package screen.adapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import screen.adapt.visitor.BasicAdjustVisitor;
import screen.adapt.visitor.ViewVisitor;
import app.consult.prefs.ScreenUtil;

public abstract class ScreenAdapter {
    public int designWidth;
    public int designDpi;
    public float density;
    public float scaledDensity;
    public float fontScale;
    public float screenWidth;
    public float screenHeight;
    public String unit;

    public ScreenAdapter(Context context, int width, int dpi, float scale, String unit) {
        this.designWidth = width;
        this.designDpi = dpi;
        this.fontScale = scale;
        this.unit = unit;
        loadScreenMetrics(context);
    }

    private void loadScreenMetrics(Context context) {
        float[] metrics = ScreenUtil.getScreenInfo(context);
        // The array is accepted only with exactly four entries, read as width, height, density and
        // scaledDensity. Otherwise the fields keep their previous values, which are zero right
        // after construction, and scaling then yields 0.
        if (metrics.length == 4) {
            this.screenWidth = metrics[0];
            this.screenHeight = metrics[1];
            this.density = metrics[2];
            this.scaledDensity = metrics[3];
        }
    }

    public void refresh(Context context) {
        loadScreenMetrics(context);
    }

    public abstract int scale(int value);
    public abstract void adaptSize(View view);
    public abstract void adaptPadding(View view);
    public abstract void adaptMargin(View view);
    public abstract void adaptMaxSize(View view);
    public abstract void adaptMinSize(View view);

    public void adapt(View root) {
        adaptView(root, new BasicAdjustVisitor());
    }

    /**
     * A group is visited before its children; child groups recurse and leaf children are visited
     * directly. The adapt methods rescale the current values, so running this twice on the same
     * tree applies the factor twice.
     */
    public final void adaptView(View view, ViewVisitor visitor) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            visitor.visit(group, this);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof ViewGroup) {
                    adaptView(child, visitor);
                } else {
                    visitor.visit(child, this);
                }
            }
        } else {
            visitor.visit(view, this);
        }
    }
}
