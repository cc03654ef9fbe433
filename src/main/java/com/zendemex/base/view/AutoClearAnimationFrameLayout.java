package com.zendemex.base.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendemex.base.R;
import com.zendemex.base.widgets.EmptyContentWidget;

/**
 * Overlay of a page that shows one thing at a time: the loading animation, an empty or error
 * hint, or any view. The animation is cleared when the view leaves the window.
 */
public class AutoClearAnimationFrameLayout extends FrameLayout {
    private ImageView loadingView;
    private ObjectAnimator animator;

    public AutoClearAnimationFrameLayout(Context context) {
        super(context);
    }

    public AutoClearAnimationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoClearAnimationFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading() {
        showPositionLoading(-1);
    }

    /**
     * Shows the loading animation topDp below the top, or centred when topDp is negative.
     */
    public void showPositionLoading(int topDp) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.base_loading);
        showPositionView(view, topDp);
        loadingView = view;
        animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void showView(View view) {
        showPositionView(view, -1);
    }

    /**
     * Replaces what is shown with view, topDp below the top, or centred when topDp is negative.
     */
    public void showPositionView(View view, int topDp) {
        dismiss();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (topDp < 0) {
            lp.gravity = Gravity.CENTER;
        } else {
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            lp.topMargin = (int) (topDp * getResources().getDisplayMetrics().density);
        }
        addView(view, lp);
        setVisibility(VISIBLE);
    }

    public void showEmpty(String text) {
        showEmpty(text, 0);
    }

    public void showEmpty(String text, int iconRes) {
        EmptyContentWidget empty = new EmptyContentWidget(getContext());
        empty.setText(text);
        empty.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        showView(empty);
    }

    /**
     * Shows the load-failed hint; tapping it runs retry.
     */
    public void showError(OnClickListener retry) {
        EmptyContentWidget error = new EmptyContentWidget(getContext());
        error.setText(R.string.base_load_failed_retry);
        error.setOnClickListener(retry);
        showView(error);
    }

    /**
     * Starts the loading animation, showing it first when it is not shown.
     */
    public void start() {
        if (animator == null) {
            showLoading();
        } else if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    /**
     * Ends the loading animation and removes it; other content stays.
     */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (loadingView != null) {
            removeView(loadingView);
            loadingView = null;
        }
        if (getChildCount() == 0) {
            setVisibility(GONE);
        }
    }

    /**
     * Removes everything and hides the layout.
     */
    public void dismiss() {
        stop();
        removeAllViews();
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }
}
