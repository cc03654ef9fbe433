/*
 * Intent action strings for media broadcasts: four app-defined playback and notification actions
 * plus one action in the android.media namespace.
 */
package app.audio.cache;

/**
 * 媒体广播动作常量
 */

public interface MediaActions {
    String ACTION_CLEAR_NOTIFICATION = "example.music.ACTION_MEDIA_CLEAR_NOTIFICATION";
    String ACTION_PLAY_PAUSE = "example.music.ACTION_MEDIA_PLAY_PAUSE";
    String ACTION_NEXT = "example.music.ACTION_MEDIA_NEXT";
    String ACTION_PREVIOUS = "example.music.ACTION_MEDIA_PREVIOUS";
    String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
}
