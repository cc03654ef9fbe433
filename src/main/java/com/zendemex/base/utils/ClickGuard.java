package com.zendemex.base.utils;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click counts only when the last counted one is at least 500 ms old.
 */
public class ClickGuard {
    private static final long INTERVAL = 500;
    private static long lastClick = -INTERVAL;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < INTERVAL) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
