/*
 * Lets the user pick a sub-range of a video by dragging two thumbs. Values and pixels convert
 * linearly through toX and toValue over the absolute range. A touch down chooses a thumb, and
 * moves update that thumb's bound while keeping minCutTime between the two. notifyChange reports
 * the current selection with the pressed thumb. onDraw dims the unselected parts, marks both ends
 * and draws the play position.
 */
package com.zendemex.doctor.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The trim bar over the key frames: two thumbs choose a range of [min, max] (ms) at least min_cut_time long, and a
 * line shows the play position inside it. The listener hears index 0 when a thumb is pressed and index 1 when the
 * range changed (while dragging if notifyWhileDragging, and on release; action is true while the finger is down).
 */
public class VideoRangeBar extends View {
    public enum Thumb {MIN, MAX}

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(VideoRangeBar rangeSeekBar, long minValue, long maxValue, int index, boolean action, Thumb pressedThumb);
    }

    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    private long minCutTime;
    private boolean notifyWhileDragging;
    private float playerProgress;
    private Thumb pressed;
    private OnRangeSeekBarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VideoRangeBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        // Fixed height of 58 dp, full width of the parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (58 * getResources().getDisplayMetrics().density)));
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMinValue(long value) {
        // Clamped between absoluteMin and the current selectedMax; minCutTime is applied only
        // while dragging, not here.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public void setMin_cut_time(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setPlayerPrograss(float progress) {
        playerProgress = progress;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float toX(long value) {
        // Linear map from value to pixel; a zero-length range maps every value to 0 to avoid
        // dividing by zero. Example: range 0..10000 on a 1000 px view puts 2500 at 250 px.
        return absoluteMax == absoluteMin ? 0 : (float) (value - absoluteMin) / (absoluteMax - absoluteMin) * getWidth();
    }

    private long toValue(float x) {
        // The ratio is clamped to 0..1, so a finger outside the view yields absoluteMin or
        // absoluteMax; a view of width 0 gives absoluteMin.
        float ratio = getWidth() == 0 ? 0 : Math.max(0, Math.min(1, x / getWidth()));
        return absoluteMin + (long) (ratio * (absoluteMax - absoluteMin));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the thumb nearer the finger, with ties going to MIN. With thumbs at 200
                // and 800 px, a touch at 500 px picks MIN and one at 501 px picks MAX.
                pressed = Math.abs(event.getX() - toX(selectedMin)) <= Math.abs(event.getX() - toX(selectedMax)) ? Thumb.MIN : Thumb.MAX;
                notifyChange(0, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed == null) return false;
                move(event.getX());
                if (notifyWhileDragging) notifyChange(1, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // pressed is null when no DOWN started this gesture here, so stray events are
                // refused.
                if (pressed == null) return false;
                move(event.getX());
                // Notifies before pressed is cleared, so the listener still learns which thumb was
                // released.
                notifyChange(1, false);
                pressed = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float x) {
        long value = toValue(x);
        // Each thumb stops minCutTime short of the other. Example: max at 8000, minCutTime 3000
        // and a finger at 7000 give min 5000; if that bound falls below absoluteMin, the outer
        // clamp wins.
        if (pressed == Thumb.MIN) selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - minCutTime));
        else selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + minCutTime));
        invalidate();
    }

    private void notifyChange(int index, boolean action) {
        if (listener != null) listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax, index, action, pressed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = toX(selectedMin), right = toX(selectedMax), h = getHeight();
        paint.setColor(Color.argb(96, 0, 0, 0));
        canvas.drawRect(0, 0, left, h, paint);
        canvas.drawRect(right, 0, getWidth(), h, paint);
        paint.setColor(Color.rgb(0xFF, 0xB4, 0x00));
        // Handles are 8 px bars drawn just inside each end of the range.
        canvas.drawRect(left, 0, left + 8, h, paint);
        canvas.drawRect(right - 8, 0, right, h, paint);
        paint.setColor(Color.WHITE);
        // The play line sits at the progress fraction of the selected span, not of the whole bar.
        float x = left + (right - left) * Math.max(0, Math.min(1, playerProgress));
        canvas.drawRect(x - 2, 0, x + 2, h, paint);
    }
}
