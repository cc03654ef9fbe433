// Stand-in for the wittyneko schedule widget, which no registry serves: the block being created or moved; isMoved() tells whether it moved from where it started.
package com.wittyneko.schedule.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.joda.time.Period;

public class ScheduleEdit extends ScheduleItem {
    private Period originStart;

    public ScheduleEdit(Context context) {
        this(context, null);
    }

    public ScheduleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x66654EA3);
    }

    void begin(Period start, Period end) {
        setStartPeriod(start);
        setEndPeriod(end);
        originStart = start;
    }

    public boolean isMoved() {
        return originStart != null && ScheduleView.minutes(originStart) != ScheduleView.minutes(getStartPeriod());
    }
}
