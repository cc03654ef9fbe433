// Stand-in for the zyyoona7 picker library, which no registry serves: one wheel of items, dragged to choose one, that reports the choice.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {
    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheel, T item, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<T> data = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private int downSelected;
    private int visibleItems = 5;
    private float lineSpacing;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private boolean drawSelectedRect;
    private int selectedRectColor = 0x11000000;
    private boolean soundEffect;
    private boolean resetSelectedPosition;
    private String label;
    private boolean showLabel = true;
    private OnItemSelectedListener<T> listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16f, true);
        lineSpacing = 8 * getResources().getDisplayMetrics().density;
    }

    public void setData(List<T> items) {
        data.clear();
        if (items != null) data.addAll(items);
        selected = resetSelectedPosition ? 0 : Math.max(0, Math.min(selected, data.size() - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public int getSelectedPosition() {
        return selected;
    }

    public T getSelectedItem() {
        return selected < data.size() ? data.get(selected) : null;
    }

    public void setSelectedPosition(int position) {
        if (data.isEmpty()) return;
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setTextSize(float size, boolean isSp) {
        paint.setTextSize(isSp ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()) : size);
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count | 1);
        requestLayout();
    }

    public void setLineSpacing(float dp) {
        lineSpacing = dp * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    public void setNormalItemTextColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setDrawSelectedRect(boolean draw) {
        drawSelectedRect = draw;
        invalidate();
    }

    public void setSelectedRectColor(int color) {
        selectedRectColor = color;
        invalidate();
    }

    public void setSoundEffect(boolean enabled) {
        soundEffect = enabled;
    }

    public void setResetSelectedPosition(boolean reset) {
        resetSelectedPosition = reset;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public void setShowLabel(boolean show) {
        showLabel = show;
        invalidate();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent + lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        for (T item : data) w = Math.max(w, paint.measureText(String.valueOf(item)));
        int width = (int) (w * 1.5f) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (drawSelectedRect) {
            paint.setColor(selectedRectColor);
            canvas.drawRect(0, cy - h / 2, getWidth(), cy + h / 2, paint);
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = selected - half; i <= selected + half; i++) {
            if (i < 0 || i >= data.size()) continue;
            float y = cy + (i - selected) * h + offset;
            paint.setColor(i == selected ? selectedColor : normalColor);
            String text = String.valueOf(data.get(i));
            canvas.drawText(text, cx, y + baseline, paint);
            if (i == selected && showLabel && label != null) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, cx + paint.measureText(text) / 2 + lineSpacing / 2, y + baseline, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) return false;
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                downSelected = selected;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > h / 2 && selected > 0) {
                    selected--;
                    offset -= h;
                    tick();
                }
                while (offset < -h / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += h;
                    tick();
                }
                offset = Math.max(-h / 2, Math.min(h / 2, offset));
                invalidate();
                return true;
            // Releasing the wheel only drops the leftover offset and snaps to the item already
            // reached. This stub has no fling, unlike the library's wheel, which keeps scrolling
            // with the release speed before it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (selected != downSelected) notifySelected();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void tick() {
        if (soundEffect) playSoundEffect(SoundEffectConstants.CLICK);
    }

    private void notifySelected() {
        if (listener != null) listener.onItemSelected(this, getSelectedItem(), selected);
    }
}
