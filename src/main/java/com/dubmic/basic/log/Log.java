/*
 * Static logging front end: each method picks an android.util.Log priority and passes tag, message
 * and throwable to Config.print, which filters by level and writes through the current loger.
 */
package com.dubmic.basic.log;

/** The app's log, written through Config's loger when the priority reaches Config's level. */
public class Log {
    public static void d(String tag, String msg) {
        Config.print(android.util.Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        Config.print(android.util.Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        Config.print(android.util.Log.WARN, tag, msg, null);
    }

    public static void w(String tag, Throwable tr) {
        // The throwable-only form passes an empty message, so SystemLogImpl prints just the stack
        // trace.
        Config.print(android.util.Log.WARN, tag, "", tr);
    }

    public static void e(String tag, String msg) {
        Config.print(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Config.print(android.util.Log.ERROR, tag, msg, tr);
    }
}
