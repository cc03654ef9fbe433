// Stand-in for the wittyneko schedule widget, which no registry serves: a scrolling 24-hour day with the adapter's blocks; tap a free time to place a new block, long-press a block to move it.
package com.wittyneko.schedule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import org.joda.time.LocalTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ScheduleView extends ScrollView {
    public enum AutoScroll { TOP, BOTTOM }

    public abstract static class Adapter<T> {
        public abstract int getItemCount();

        public abstract T getItem(int position);

        public abstract void bindNewEdit(ScheduleEdit view);

        public abstract void bindItem(T data, ScheduleItem view);

        public abstract void bindEdit(T data, ScheduleEdit view);
    }

    private static final int DAY_MINUTES = 24 * 60;
    private static final int NEW_MINUTES = 50;
    private static final int STEP_MINUTES = 5;
    private final float perMinute;
    private final float labelWidth;
    private final Day day;
    private final ScheduleEdit editView;
    private final List<ScheduleItem> items = new ArrayList<>();
    private Adapter<Object> adapter;
    private int editIndex = -1;
    private boolean today;
    private View.OnClickListener onCreateClickListener;
    private Function2<? super ScheduleItem, ? super Integer, Unit> onItemClickListener;
    private Function2<? super ScheduleItem, ? super Integer, Unit> onItemChangeListener;
    private float dragY;
    private int dragStart;

    public ScheduleView(Context context) {
        this(context, null);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        perMinute = density;
        labelWidth = 48 * density;
        day = new Day(context);
        addView(day, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (DAY_MINUTES * perMinute)));
        editView = new ScheduleEdit(context);
        editView.setVisibility(GONE);
        editView.setOnClickListener(v -> {
            if (editIndex < 0 && onCreateClickListener != null) onCreateClickListener.onClick(v);
        });
        editView.setOnTouchListener(this::dragEdit);
        day.addView(editView);
    }

    static int minutes(Period p) {
        return p.toStandardMinutes().getMinutes();
    }

    private static Period period(int minutes) {
        return Period.minutes(minutes).normalizedStandard(PeriodType.time());
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter<?> adapter) {
        this.adapter = (Adapter<Object>) adapter;
        refresh();
    }

    public ScheduleEdit getEditView() {
        return editView;
    }

    public void setToday(boolean today) {
        this.today = today;
        day.invalidate();
    }

    public void setOnCreateClickListener(View.OnClickListener listener) {
        onCreateClickListener = listener;
    }

    public void setOnItemClickListener(Function2<? super ScheduleItem, ? super Integer, Unit> listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChangeListener(Function2<? super ScheduleItem, ? super Integer, Unit> listener) {
        onItemChangeListener = listener;
    }

    public void applyEdit() {
        if (editIndex < 0 || editIndex >= items.size()) return;
        int index = editIndex;
        ScheduleItem item = items.get(index);
        item.setStartPeriod(editView.getStartPeriod());
        item.setEndPeriod(editView.getEndPeriod());
        editView.begin(editView.getStartPeriod(), editView.getEndPeriod());
        if (onItemChangeListener != null) onItemChangeListener.invoke(item, index);
    }

    public void refresh() {
        editIndex = -1;
        editView.setVisibility(GONE);
        for (ScheduleItem item : items) day.removeView(item);
        items.clear();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final int index = i;
            final ScheduleItem item = new ScheduleItem(getContext());
            adapter.bindItem(adapter.getItem(i), item);
            item.setOnClickListener(v -> {
                if (onItemClickListener != null) onItemClickListener.invoke(item, index);
            });
            item.setOnLongClickListener(v -> {
                editIndex = index;
                editView.begin(item.getStartPeriod(), item.getEndPeriod());
                adapter.bindEdit(adapter.getItem(index), editView);
                editView.setVisibility(VISIBLE);
                editView.bringToFront();
                return true;
            });
            items.add(item);
            day.addView(item);
        }
        editView.bringToFront();
    }

    private void tapFree(float y) {
        if (editIndex >= 0) {
            if (editView.isMoved()) applyEdit();
            refresh();
            return;
        }
        int start = Math.round(y / perMinute) / 30 * 30;
        start = Math.max(0, Math.min(start, DAY_MINUTES - NEW_MINUTES));
        editView.begin(period(start), period(start + NEW_MINUTES));
        adapter.bindNewEdit(editView);
        editView.setVisibility(VISIBLE);
        editView.bringToFront();
    }

    private boolean dragEdit(View v, MotionEvent e) {
        if (editIndex < 0) return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragY = e.getRawY();
                dragStart = minutes(editView.getStartPeriod());
                requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int[] at = new int[2];
                getLocationOnScreen(at);
                AutoScroll auto = e.getRawY() - at[1] < labelWidth ? AutoScroll.TOP
                        : at[1] + getHeight() - e.getRawY() < labelWidth ? AutoScroll.BOTTOM : null;
                if (auto != null) {
                    int dy = (int) (STEP_MINUTES * perMinute) * (auto == AutoScroll.TOP ? -1 : 1);
                    scrollBy(0, dy);
                    dragY -= dy;
                }
                int length = minutes(editView.getEndPeriod()) - minutes(editView.getStartPeriod());
                int start = dragStart + Math.round((e.getRawY() - dragY) / perMinute / STEP_MINUTES) * STEP_MINUTES;
                start = Math.max(0, Math.min(start, DAY_MINUTES - length));
                editView.setStartPeriod(period(start));
                editView.setEndPeriod(period(start + length));
                return true;
            default:
                return true;
        }
    }

    private class Day extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final GestureDetector detector;

        Day(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (adapter != null) tapFree(e.getY());
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            for (int i = 0; i < getChildCount(); i++) {
                ScheduleItem item = (ScheduleItem) getChildAt(i);
                int t = (int) (minutes(item.getStartPeriod()) * perMinute);
                int b = (int) (minutes(item.getEndPeriod()) * perMinute);
                item.measure(MeasureSpec.makeMeasureSpec((int) (getWidth() - labelWidth), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, b - t), MeasureSpec.EXACTLY));
                item.layout((int) labelWidth, t, getWidth(), b);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(Color.LTGRAY);
            for (int h = 0; h <= 24; h++) {
                float y = h * 60 * perMinute;
                canvas.drawLine(labelWidth, y, getWidth(), y, paint);
                canvas.drawText(String.format(Locale.ROOT, "%02d:00", h), 4, y + paint.getTextSize(), paint);
            }
            if (today) {
                paint.setColor(Color.RED);
                float y = LocalTime.now().getMillisOfDay() / 60000f * perMinute;
                canvas.drawLine(labelWidth, y, getWidth(), y, paint);
            }
        }
    }
}
