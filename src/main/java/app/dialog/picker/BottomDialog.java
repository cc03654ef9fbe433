/*
 * Dialog stretched to the screen width and anchored to the bottom. Its height is a fraction of the
 * screen height, applied once a layout resource is set.
 */
package app.dialog.picker;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zendemex.doctor.R;

public class BottomDialog extends Dialog {
    public Context context;
    public float heightRatio;

    public BottomDialog(Context context, float heightRatio) {
        this(context, heightRatio, R.style.BottomFullWidthDialog);
    }

    public BottomDialog(Context context, float heightRatio, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.heightRatio = heightRatio;
    }

    /**
     * Sizing runs only in this overload, after the layout is set. Example: heightRatio 0.4 on a
     * screen 2000 pixels high gives a height of 800 pixels.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            lp.width = metrics.widthPixels;
            // 高度比例不大于0时按内容自适应高度
            int paramHeight = (int) (metrics.heightPixels * heightRatio);
            lp.height = paramHeight <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : paramHeight;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
