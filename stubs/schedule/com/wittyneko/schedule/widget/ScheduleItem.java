// Stand-in for the wittyneko schedule widget, which no registry serves: one block of the day, from its start period to its end period.
package com.wittyneko.schedule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.joda.time.Period;

public class ScheduleItem extends FrameLayout {
    private final TextView tvContent;
    private Period startPeriod = Period.ZERO;
    private Period endPeriod = Period.hours(1);

    public ScheduleItem(Context context) {
        this(context, null);
    }

    public ScheduleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        tvContent = new TextView(context);
        tvContent.setPadding(pad, pad, pad, pad);
        addView(tvContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0x33654EA3);
        tvContent.setTextColor(Color.DKGRAY);
    }

    public TextView getTvContent() {
        return tvContent;
    }

    public Period getStartPeriod() {
        return startPeriod;
    }

    public void setStartPeriod(Period period) {
        startPeriod = period;
        requestLayout();
    }

    public Period getEndPeriod() {
        return endPeriod;
    }

    public void setEndPeriod(Period period) {
        endPeriod = period;
        requestLayout();
    }
}
