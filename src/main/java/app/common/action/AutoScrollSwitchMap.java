/*
 * Maps each ScheduleView.AutoScroll constant's ordinal to a switch case number: TOP gives 1,
 * BOTTOM gives 2, and any other constant keeps the int default 0.
 */
package app.common.action;

import com.wittyneko.schedule.widget.ScheduleView;

/**
 * ScheduleView.AutoScroll 枚举序号到 switch 分支的映射
 */
public final class AutoScrollSwitchMap {
    public static final int[] AUTO_SCROLL_CASES = new int[ScheduleView.AutoScroll.values().length];

    static {
        AUTO_SCROLL_CASES[ScheduleView.AutoScroll.TOP.ordinal()] = 1;
        AUTO_SCROLL_CASES[ScheduleView.AutoScroll.BOTTOM.ordinal()] = 2;
    }
}
