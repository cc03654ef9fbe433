package com.zendemex.doctor.dialog.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zyyoona7.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Picks a day, hour and minute with three wheels; the result stays between the start and end dates. */
public class DateTimePickerView extends LinearLayout {
    private final WheelView<String> dayWheel;
    private final WheelView<String> hourWheel;
    private final WheelView<String> minuteWheel;
    private final List<Calendar> days = new ArrayList<>();
    private Calendar startDate = dayOf(Calendar.getInstance());
    private Calendar endDate;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.DAY_OF_YEAR, 90);
        int height = (int) (200 * getResources().getDisplayMetrics().density);
        dayWheel = new WheelView<>(context);
        hourWheel = new WheelView<>(context);
        minuteWheel = new WheelView<>(context);
        addView(dayWheel, new LayoutParams(0, height, 2f));
        addView(hourWheel, new LayoutParams(0, height, 1f));
        addView(minuteWheel, new LayoutParams(0, height, 1f));
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) hours.add(String.format(Locale.CHINA, "%02d时", i));
        hourWheel.setData(hours);
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) minutes.add(String.format(Locale.CHINA, "%02d分", i));
        minuteWheel.setData(minutes);
        fillDays();
    }

    public void setStartDate(Calendar date) {
        startDate = (Calendar) date.clone();
        fillDays();
        setSelectedDate(startDate);
    }

    public void setEndDate(Calendar date) {
        Calendar selected = getSelectedDate();
        endDate = (Calendar) date.clone();
        if (selected != null && selected.after(endDate)) selected = (Calendar) endDate.clone();
        fillDays();
        setSelectedDate(selected);
    }

    public Calendar getSelectedDate() {
        int position = dayWheel.getSelectedPosition();
        if (position < 0 || position >= days.size()) return null;
        Calendar date = (Calendar) days.get(position).clone();
        date.set(Calendar.HOUR_OF_DAY, hourWheel.getSelectedPosition());
        date.set(Calendar.MINUTE, minuteWheel.getSelectedPosition());
        if (date.before(startDate)) return (Calendar) startDate.clone();
        if (date.after(endDate)) return (Calendar) endDate.clone();
        return date;
    }

    public void setSelectedDate(Calendar value) {
        if (value == null) return;
        if (value.before(startDate)) {
            startDate = dayOf(value);
            fillDays();
        } else if (value.after(endDate)) {
            endDate = (Calendar) value.clone();
            fillDays();
        }
        long day = dayOf(value).getTimeInMillis();
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i).getTimeInMillis() == day) dayWheel.setSelectedPosition(i);
        }
        hourWheel.setSelectedPosition(value.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setSelectedPosition(value.get(Calendar.MINUTE));
    }

    private void fillDays() {
        days.clear();
        Calendar day = dayOf(startDate);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
        List<String> labels = new ArrayList<>();
        while (!day.after(endDate)) {
            days.add((Calendar) day.clone());
            labels.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        dayWheel.setData(labels);
    }

    private static Calendar dayOf(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
