/*
 * Static Calendar helpers: day boundaries, day comparisons, date text with 年 and 日, and splitting
 * a day into fixed-minute slots. The methods only read their Calendar arguments; startOfDay and
 * startOfNextDay work on clones.
 */
package app.dialog.picker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    /**
     * Created lazily on the first formatTime call with the default locale of that moment, then
     * shared by all later calls.
     */
    public static SimpleDateFormat timeFormat;

    public static GregorianCalendar getEpochCalendar() {
        // Midnight on January 1 of year 1, in the default time zone.
        return new GregorianCalendar(1, GregorianCalendar.JANUARY, 1);
    }

    public static Calendar getNowCalendar() {
        return Calendar.getInstance();
    }

    public static long startOfDay(Calendar calendar) {
        Calendar calendarClone = (Calendar) calendar.clone();
        calendarClone.set(Calendar.HOUR_OF_DAY, 0);
        calendarClone.set(Calendar.MINUTE, 0);
        calendarClone.set(Calendar.SECOND, 0);
        calendarClone.set(Calendar.MILLISECOND, 0);

        return calendarClone.getTimeInMillis();
    }

    public static long startOfNextDay(Calendar calendar) {
        Calendar calendarClone = (Calendar) calendar.clone();
        calendarClone.set(Calendar.HOUR_OF_DAY, 0);
        calendarClone.set(Calendar.MINUTE, 0);
        calendarClone.set(Calendar.SECOND, 0);
        calendarClone.set(Calendar.MILLISECOND, 0);

        // Moves to the next day only when the input is after its own midnight. Example: 10:30
        // gives the following midnight, but exactly 00:00:00.000 returns that same instant.
        if (calendarClone.getTimeInMillis() < calendar.getTimeInMillis()) {
            calendarClone.add(Calendar.DAY_OF_YEAR, 1);
        }

        return calendarClone.getTimeInMillis();
    }

    /**
     * Same calendar day as the current moment, matched by year and day of year.
     */
    public static boolean isToday(Calendar calendar) {
        Calendar now = getNowCalendar();
        return now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTime(Calendar calendar) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }

        return timeFormat.format(calendar.getTime());
    }

    /**
     * Builds the year followed by 年 (optional), then the short month name, the day of month
     * followed by 日, a space and the short weekday name, all in the default locale.
     */
    public static String formatDate(Calendar calendar, boolean withYear) {
        StringBuilder sb = new StringBuilder();

        if (withYear) {
            sb.append(calendar.get(Calendar.YEAR)).append("年");
        }

        sb.append(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()))
                .append(calendar.get(Calendar.DAY_OF_MONTH)).append("日")
                .append(" ")
                .append(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()));

        return sb.toString();
    }

    /**
     * Counts whole 24-hour spans between the two instants, plus one when the end's time of day is
     * earlier than the start's. Example: 22:00 to 01:00 the next day is 3 hours, so 0 spans plus
     * offset 1 gives 1. Example: 01:00 to 23:00 the next day is 46 hours, giving 1 with no offset.
     */
    public static int daysBetween(Calendar calendarStart, Calendar calendarEnd) {
        long timeStartMillis = calendarStart.getTimeInMillis();
        long timeEndMillis = calendarEnd.getTimeInMillis();

        int offset = 0;

        long startRightMillis = startOfDay(calendarStart);
        long endRightMillis = startOfDay(calendarEnd);

        if (timeEndMillis - endRightMillis < timeStartMillis - startRightMillis) {
            offset = 1;
        }

        return (int) ((timeEndMillis - timeStartMillis) / (24 * 3600 * 1000)) + offset;
    }

    public static boolean isSameDay(Calendar calendarStart, Calendar calendarEnd) {
        return calendarEnd.get(Calendar.YEAR) == calendarStart.get(Calendar.YEAR)
                && calendarEnd.get(Calendar.DAY_OF_YEAR) == calendarStart.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns 0 when the two calendars fall on different days. Otherwise it gives the index of the
     * first slot starting at or after the start time.
     */
    public static int slotIndex(Calendar calendarStart, Calendar calendarEnd, int slotSizeMinutes) {
        if (!isSameDay(calendarStart, calendarEnd)) {
            return 0;
        }

        int hour = calendarStart.get(Calendar.HOUR_OF_DAY);
        int minute = calendarStart.get(Calendar.MINUTE);

        // slotSizeMinutes must be positive; 0 throws ArithmeticException here.
        int slotsPerHour = 60 / slotSizeMinutes;

        int index = 0;

        index += hour * slotsPerHour;
        // A partial slot rounds up. Example: 30-minute slots at 10:15 give 20 + 1 + 0 = 21, while
        // 10:00 gives 20.
        index += (minute % slotSizeMinutes > 0 ? 1 : 0) + minute / slotSizeMinutes;
        index = (index * slotSizeMinutes) / slotSizeMinutes;

        return index;
    }

    /**
     * Returns 1, 0 or -1 by comparing the instants, never the millisecond difference itself.
     */
    public static int compareTime(Calendar calendarStart, Calendar calendarEnd) {
        long diff = calendarStart.getTimeInMillis() - calendarEnd.getTimeInMillis();
        if (diff == 0) {
            return 0;
        }
        return diff > 0 ? 1 : -1;
    }

    /**
     * Slot containing the time, rounded down. Example: 10:15 with 30-minute slots is 615 / 30 =
     * 20.
     */
    public static int minuteSlot(Calendar calendar, int slotSizeMinutes) {
        return (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) / slotSizeMinutes;
    }

    /**
     * Number of slots from start to end on the same day, or from midnight to end on different
     * days. Example: 09:10 to 10:40 with 30-minute slots is 90 / 30 = 3. A negative minute
     * difference is absorbed by the hour part, so 09:50 to 10:10 gives 60 - 40 = 20 minutes.
     */
    public static int slotsUntil(Calendar calendarStart, Calendar calendarEnd, int slotSizeMinutes) {
        int hour;
        int minute;
        if (isSameDay(calendarStart, calendarEnd)) {
            hour = calendarEnd.get(Calendar.HOUR_OF_DAY) - calendarStart.get(Calendar.HOUR_OF_DAY);
            minute = calendarEnd.get(Calendar.MINUTE) - calendarStart.get(Calendar.MINUTE);
        } else {
            hour = calendarEnd.get(Calendar.HOUR_OF_DAY);
            minute = calendarEnd.get(Calendar.MINUTE);
        }
        return (hour * 60 + minute) / slotSizeMinutes;
    }
}
