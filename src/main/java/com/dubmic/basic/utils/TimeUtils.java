/*
 * Formats epoch-millisecond times for display with Locale.CHINA and the default time zone, as
 * fixed patterns or as a relative phrase.
 */
package com.dubmic.basic.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Formats times (epoch milliseconds) for display. */
public class TimeUtils {
    public static String format(long time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String format(long time, String pattern) {
        // A new SimpleDateFormat is made on every call, since that class is not thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /** 刚刚, N分钟前, N小时前, 昨天, else the date (without the year in this year). */
    public static String dateAgo(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        // A time in the future gives a negative diff and also lands here.
        if (diff < 60_000L) return "刚刚";
        // Whole minutes, rounded down: 150_000 ms gives 2分钟前.
        if (diff < 3_600_000L) return diff / 60_000L + "分钟前";
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Hours are shown only within the same calendar day. At 01:00, a time from 23:00 the day
        // before is under a day old but falls through to the yesterday check.
        if (diff < 86_400_000L && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) return diff / 3_600_000L + "小时前";
        // Moves today back one day, across a year boundary if needed, to test for yesterday.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (today.get(Calendar.YEAR) == then.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) return "昨天";
        // A fresh calendar supplies the current year, because today was moved back. On 1 January,
        // yesterday belongs to the year before.
        return format(time, Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd");
    }
}
