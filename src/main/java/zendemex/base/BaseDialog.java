/*
 * onStart runs every time the dialog is shown.
 */
package zendemex.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs. On the first start it calls initView, initListener, initData and
 * then adjustWindow, which by default stretches the dialog to the screen width.
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;
    private boolean initialized;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This flag makes the init sequence run only on the first show.
        if (!initialized) {
            initialized = true;
            initView();
            initListener();
            initData();
            // The window is adjusted last, once the views and data are in place.
            adjustWindow();
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    protected void initListener() {
    }

    protected void adjustWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is in pixels, the full screen width, so the dialog fills the screen side
            // to side.
            lp.width = getScreenWidth(mContext);
            window.setAttributes(lp);
        }
    }

    protected int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
