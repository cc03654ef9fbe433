/*
 * Wraps an inflated layout in a PopupWindow configured by Builder, and ties background dimming to
 * showing and dismissing. The constructor measures the content unconstrained to get a width, then
 * installs a dismiss hook that restores full alpha. Both show methods dim before showing.
 * setOnDismissListener is overridden so that a caller's listener cannot drop the restore. dim
 * changes nothing unless dimming is on and the context is an Activity.
 */
package com.zendemex.base.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup menu built from a layout. Its width and height are the measured size of the content
 * unless set, so callers can place it with getWidth(). With the background dimmed, the activity
 * window is dimmed to the given alpha while the popup shows.
 */
public class CustomPopWindow extends PopupWindow {
    private final Context context;
    private final View view;
    private final boolean bgDark;
    private final float bgAlpha;

    private CustomPopWindow(Builder builder) {
        // The layout is inflated with no parent, so its root's layout_ attributes are not applied
        // and the size below comes from the content alone.
        super(LayoutInflater.from(builder.context).inflate(builder.layoutId, null, false));
        context = builder.context;
        view = getContentView();
        bgDark = builder.bgDark;
        bgAlpha = builder.bgAlpha;
        // Measuring with UNSPECIFIED in both directions gives the content's natural size, which
        // getWidth then reports before the popup is shown.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setWidth(builder.width > 0 ? builder.width : view.getMeasuredWidth());
        // Zero or a negative value both mean unset here, so the height is only fixed when the
        // builder gave a positive height.
        setHeight(builder.height > 0 ? builder.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(builder.focusable);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set through super so the restore hook exists even if setOnDismissListener is never
        // called.
        super.setOnDismissListener(() -> dim(1f));
    }

    public View getView() {
        return view;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        dim(bgAlpha);
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        dim(bgAlpha);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // This replaces the constructor's hook rather than adding to it, so the restore is
        // repeated here before the caller's listener runs. A null listener still restores the
        // alpha.
        super.setOnDismissListener(() -> {
            dim(1f);
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    private void dim(float alpha) {
        // Example: after setBgAlpha(0.5f), showing sets the activity window's alpha to 0.5 and
        // dismissing sets it back to 1.
        if (bgDark && context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(lp);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Must be set before build, because the constructor inflates it.
         */
        private int layoutId;
        private int width;
        private int height;
        private boolean focusable;
        private boolean bgDark;
        /**
         * The default of 1 means enableBgDark(true) without setBgAlpha leaves the window at full
         * alpha.
         */
        private float bgAlpha = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * Alpha of the dimmed activity window, 0 to 1; a value below 1 dims the background.
         */
        public Builder setBgAlpha(float alpha) {
            bgAlpha = alpha;
            // Derives bgDark from the alpha, so 1 or above turns dimming off. A later enableBgDark
            // call overrides this, because the last call wins.
            bgDark = alpha < 1f;
            return this;
        }

        public Builder enableBgDark(boolean enable) {
            bgDark = enable;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        /**
         * Width and height in pixels; 0 keeps the measured size.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public CustomPopWindow build() {
            return new CustomPopWindow(this);
        }
    }
}
