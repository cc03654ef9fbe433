/*
 * Creates an AppCompatDialog from a layout through Builder.build, the only way to get one because
 * the constructor is private. build returns the dialog unshown.
 */
package com.zendemex.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

/** A dialog showing one layout, centred or at the bottom, on a clear window. */
public class SuperDialog extends AppCompatDialog {

    private SuperDialog(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SuperDialog build(int layoutId, boolean bottom, boolean cancelable) {
            SuperDialog dialog = new SuperDialog(context);
            // Must come before setContentView, because window features cannot be requested once
            // content is added.
            dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layoutId);
            dialog.setCancelable(cancelable);
            // One flag drives both the back key and outside taps.
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(bottom ? Gravity.BOTTOM : Gravity.CENTER);
                // Bottom dialogs span the full width. Centred ones keep the window's default size.
                if (bottom) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
