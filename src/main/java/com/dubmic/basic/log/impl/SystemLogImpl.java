/*
 * Default Config.Loger, which writes each entry to logcat.
 */
package com.dubmic.basic.log.impl;

import com.dubmic.basic.log.Config;

/** Writes the log to logcat (android.util.Log). */
public class SystemLogImpl implements Config.Loger {
    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        String text = msg == null ? "null" : msg;
        // The stack trace goes after a newline, so it prints below the message.
        if (tr != null) text += '\n' + android.util.Log.getStackTraceString(tr);
        android.util.Log.println(priority, tag == null ? "" : tag, text);
    }
}
