package app.common.action;

import com.wittyneko.schedule.widget.ScheduleView;

/**
 * ScheduleView.AutoScroll 枚举序号到 switch 分支的映射
 */
public final class AutoScrollSwitchMap {
    /**
     * Indexed by enum ordinal. TOP maps to case 1 and BOTTOM to case 2. Any other constant stays
     * 0, matching no case.
     */
    public static final int[] $SwitchMap$com$wittyneko$schedule$widget$ScheduleView$AutoScroll = new int[ScheduleView.AutoScroll.values().length];

    static {
        $SwitchMap$com$wittyneko$schedule$widget$ScheduleView$AutoScroll[ScheduleView.AutoScroll.TOP.ordinal()] = 1;
        $SwitchMap$com$wittyneko$schedule$widget$ScheduleView$AutoScroll[ScheduleView.AutoScroll.BOTTOM.ordinal()] = 2;
    }
}
