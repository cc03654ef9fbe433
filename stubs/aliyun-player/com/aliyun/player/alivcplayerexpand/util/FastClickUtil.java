// Stand-in for the Aliyun player SDK and its player-view module, which no registry serves: plays through android.media.MediaPlayer; only what this app calls.
package com.aliyun.player.alivcplayerexpand.util;

import android.os.SystemClock;

public class FastClickUtil {
    private static long lastClick;

    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < intervalMs) return true;
        lastClick = now;
        return false;
    }
}
