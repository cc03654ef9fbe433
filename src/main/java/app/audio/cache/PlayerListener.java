/*
 * Callback contract for watching playback: lifecycle events, buffering and progress updates, track
 * changes, and a query for whether playback is running.
 */
package app.audio.cache;

import com.zendemex.doctor.bean.MusicBean;

/**
 * 播放监听
 */

public interface PlayerListener {
    void onPrepared();

    void onBufferChanged(int percent);

    void onProgressChanged(int percent);

    void onTimeChanged(long time);

    void onMusicChanged(MusicBean playMusic);

    void onStart();

    void onPause();

    void onStop();

    boolean isPlaying();

}
