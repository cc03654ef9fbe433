// Stand-in for the zyyoona7 picker library, which no registry serves: year, month and day wheels (never past the max date) whose choice is reported to a listener.
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.picker.base.BaseDatePickerView;
import com.zyyoona7.picker.listener.OnDateSelectedListener;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerView extends BaseDatePickerView {
    private static final int MIN_YEAR = 1900;
    private final WheelView<Integer> yearWv;
    private final WheelView<Integer> monthWv;
    private final WheelView<Integer> dayWv;
    private Calendar maxDate;
    private OnDateSelectedListener listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        yearWv = addWheel(context, "-");
        monthWv = addWheel(context, "-");
        dayWv = addWheel(context, null);
        WheelView.OnItemSelectedListener<Integer> l = (w, item, pos) -> {
            fill();
            report();
        };
        yearWv.setOnItemSelectedListener(l);
        monthWv.setOnItemSelectedListener(l);
        dayWv.setOnItemSelectedListener(l);
        Calendar today = Calendar.getInstance();
        yearWv.setData(range(MIN_YEAR, today.get(Calendar.YEAR) + 100));
        select(today);
    }

    private WheelView<Integer> addWheel(Context context, String label) {
        WheelView<Integer> wheel = new WheelView<>(context);
        wheel.setLabel(label);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private static List<Integer> range(int from, int to) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i);
        return list;
    }

    private void select(Calendar c) {
        yearWv.setSelectedPosition(c.get(Calendar.YEAR) - MIN_YEAR);
        fill();
        monthWv.setSelectedPosition(c.get(Calendar.MONTH));
        fill();
        dayWv.setSelectedPosition(c.get(Calendar.DAY_OF_MONTH) - 1);
    }

    private void fill() {
        int year = yearWv.getSelectedItem();
        int maxMonth = 12;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, 0, 1);
        if (maxDate != null && year == maxDate.get(Calendar.YEAR)) maxMonth = maxDate.get(Calendar.MONTH) + 1;
        int monthPos = Math.min(monthWv.getSelectedPosition(), maxMonth - 1);
        monthWv.setData(range(1, maxMonth));
        monthWv.setSelectedPosition(monthPos);
        int month = monthWv.getSelectedItem();
        c.set(Calendar.MONTH, month - 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (maxDate != null && year == maxDate.get(Calendar.YEAR) && month == maxMonth) {
            maxDay = maxDate.get(Calendar.DAY_OF_MONTH);
        }
        int dayPos = Math.min(dayWv.getSelectedPosition(), maxDay - 1);
        dayWv.setData(range(1, maxDay));
        dayWv.setSelectedPosition(dayPos);
    }

    private void report() {
        if (listener == null) return;
        int y = yearWv.getSelectedItem(), m = monthWv.getSelectedItem(), d = dayWv.getSelectedItem();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        listener.onDateSelected(this, y, m, d, c.getTime());
    }

    public WheelView<Integer> getYearWv() {
        return yearWv;
    }

    public WheelView<Integer> getMonthWv() {
        return monthWv;
    }

    public WheelView<Integer> getDayWv() {
        return dayWv;
    }

    public void setMaxDate(Calendar max) {
        maxDate = max;
        Calendar current = Calendar.getInstance();
        current.clear();
        current.set(yearWv.getSelectedItem(), monthWv.getSelectedItem() - 1, dayWv.getSelectedItem());
        yearWv.setData(range(MIN_YEAR, max.get(Calendar.YEAR)));
        select(current.after(max) ? max : current);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float size, boolean isSp) {
        yearWv.setTextSize(size, isSp);
        monthWv.setTextSize(size, isSp);
        dayWv.setTextSize(size, isSp);
    }

    public void setShowLabel(boolean show) {
        yearWv.setShowLabel(show);
        monthWv.setShowLabel(show);
        dayWv.setShowLabel(show);
    }

    public void setDrawSelectedRect(boolean draw) {
        yearWv.setDrawSelectedRect(draw);
        monthWv.setDrawSelectedRect(draw);
        dayWv.setDrawSelectedRect(draw);
    }

    public void setSelectedRectColor(int color) {
        yearWv.setSelectedRectColor(color);
        monthWv.setSelectedRectColor(color);
        dayWv.setSelectedRectColor(color);
    }
}
