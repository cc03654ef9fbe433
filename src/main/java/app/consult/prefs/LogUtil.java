/*
 * Static tagged log calls for error, info and debug levels, each handed straight to the matching
 * com.dubmic.basic.log.Log method.
 */
package app.consult.prefs;

import com.dubmic.basic.log.Log;

/**
 * The app's static logger, written through com.dubmic.basic.log.Log.
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
