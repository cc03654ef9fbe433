/*
 * Builds dialogs from a layout id. Both show overloads go through createDialog. createDialog
 * rejects a null or finishing activity, then applies the dialog style, the cancel flags and the
 * window width, and only then calls the binder. show displays the result if one was made.
 */
package com.zendemex.base.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zendemex.base.R;

/**
 * Dialogs made from a layout: the layout is inflated, handed to OnBindView with the dialog, and
 * shown centred at 80% of the screen width.
 */
public class DialogUtils2 {

    public interface OnBindView {
        void onBind(View view, Dialog dialog);
    }

    public static Dialog show(Activity activity, int layoutId, OnBindView binder) {
        // By default, both the back key and outside taps cancel the dialog.
        return show(activity, layoutId, binder, true, true);
    }

    public static Dialog show(Activity activity, int layoutId, OnBindView binder, boolean cancelable,
                              boolean cancelOnTouchOutside) {
        Dialog dialog = createDialog(activity, layoutId, binder, cancelable, cancelOnTouchOutside);
        // Null means the activity was null or finishing, and it is returned to the caller as is.
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Like show, without showing; null when the activity is gone.
     */
    public static Dialog createDialog(Activity activity, int layoutId, OnBindView binder, boolean cancelable,
                                      boolean cancelOnTouchOutside) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity, R.style.BaseTransparentDialog);
        // Inflated without a parent, so the root's layout_ sizes are dropped and the window size
        // set below decides the width.
        View view = activity.getLayoutInflater().inflate(layoutId, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            // Example: a display 1080 pixels wide gives a window 864 pixels wide. The height
            // follows the content.
            window.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (binder != null) {
            // The binder runs after setup but before show, so it can still change the view, the
            // cancel flags or the window.
            binder.onBind(view, dialog);
        }
        return dialog;
    }
}
