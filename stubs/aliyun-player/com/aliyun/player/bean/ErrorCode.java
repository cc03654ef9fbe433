// Stand-in for the Aliyun player SDK and its player-view module, which no registry serves: plays through android.media.MediaPlayer; only what this app calls.
package com.aliyun.player.bean;

public final class ErrorCode {
    public static final int ERROR_UNKNOWN = 1;
    public static final int ERROR_ARTP_STREAM_NOT_FOUND = 2;
}
