/*
 * Reads and writes a view's min and max sizes. Max width and height go through reflection by
 * public method name. Min sizes use View's own methods, except that reading them below SDK 16
 * falls back to reflection. Failed reflective reads give 0, and failed writes do nothing.
 */
package screen.adapt.util;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public class ViewSizeUtils {

    public static final String maxWidthGetterName = "getMaxWidth", maxHeightGetterName = "getMaxHeight";
    public static final String minWidthGetterName = "getMinWidth", minHeightGetterName = "getMinHeight";
    public static final String maxWidthSetterName = "setMaxWidth", maxHeightSetterName = "setMaxHeight";

    public static void setMaxHeight(View view, int h) {
        invokeIntSetter(view, maxHeightSetterName, h);
    }

    public static void setMaxWidth(View view, int w) {
        invokeIntSetter(view, maxWidthSetterName, w);
    }

    public static void setMinHeight(View view, int h) {
        view.setMinimumHeight(h);
    }

    public static void setMinWidth(View view, int w) {
        view.setMinimumWidth(w);
    }

    public static int getMaxHeight(View view) {
        return invokeIntGetter(view, maxHeightGetterName);
    }

    public static int getMaxWidth(View view) {
        return invokeIntGetter(view, maxWidthGetterName);
    }

    public static int getMinHeight(View view) {
        int sdk = Build.VERSION.SDK_INT;
        // View.getMinimumHeight exists from API 16; older versions try a public getMinHeight on
        // the view's class.
        if (sdk >= 16) {
            return view.getMinimumHeight();
        } else {
            return invokeIntGetter(view, minHeightGetterName);
        }
    }

    public static int getMinWidth(View view) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 16) {
            return view.getMinimumWidth();
        } else {
            return invokeIntGetter(view, minWidthGetterName);
        }
    }

    public static int invokeIntGetter(View view, String name) {
        Method method;
        try {
            // getMethod finds only public methods, inherited ones included. A missing method, a
            // thrown exception or a non-Integer result all land in the catch and give 0.
            method = view.getClass().getMethod(name);
            return (int) method.invoke(view);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void invokeIntSetter(View view, String name, int value) {
        Method method;
        try {
            // The setter must take a primitive int parameter; any failure is swallowed.
            method = view.getClass().getMethod(name, int.class);
            method.invoke(view, value);
        } catch (Exception ignored) {
        }
    }
}
