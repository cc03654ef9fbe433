/*
 * Intercepts a one-finger, mostly vertical drag from its children, then moves and scales its first
 * child with the finger while fading the background. onInterceptTouchEvent records the down point
 * and decides when to take over. Once it returns true, the rest of the gesture arrives at
 * onTouchEvent, which uses the same down point and the dragging flag it set.
 */
package com.zendemex.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Drag a media page up or down to close it: the content follows a one-finger vertical drag and shrinks a little;
 * released past a fifth of the height it reports onClose, otherwise it springs back and reports onCancel.
 */
public class DragCloseVideoFrameLayout extends FrameLayout {

    public interface OnEventListener {
        void onDragStart();

        void onCancel();

        void onClose();
    }

    private final int touchSlop;
    private OnEventListener listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragCloseVideoFrameLayout(Context context) {
        this(context, null);
    }

    public DragCloseVideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Takes over only past the touch slop and when vertical travel exceeds twice the
                // horizontal: dy 30 with dx 10 qualifies, but dy 30 with dx 20 does not. Two
                // fingers never start a drag.
                if (ev.getPointerCount() == 1 && dy > touchSlop && dy > dx * 2) {
                    dragging = true;
                    if (listener != null) listener.onDragStart();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (!dragging || content == null) return super.onTouchEvent(ev);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Shrinks by half the travel relative to the height, floored at 0.6: on a 2000 px
                // view, a 400 px drag gives scale 0.9.
                float scale = Math.max(0.6f, 1f - Math.abs(dy) / (getHeight() * 2f));
                content.setTranslationY(dy);
                content.setScaleX(scale);
                content.setScaleY(scale);
                // Black with alpha 255·scale², so scale 0.9 gives alpha 206.
                setBackgroundColor((int) (255 * scale * scale) << 24);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel always springs back, even past the threshold; onClose leaves the
                // content where it was dragged.
                if (Math.abs(dy) > getHeight() / 5f && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (listener != null) listener.onClose();
                } else {
                    content.animate().translationY(0).scaleX(1).scaleY(1).setDuration(200).start();
                    setBackgroundColor(0xFF000000);
                    if (listener != null) listener.onCancel();
                }
                return true;
            default:
                // All other actions are consumed during a drag.
                return true;
        }
    }
}
