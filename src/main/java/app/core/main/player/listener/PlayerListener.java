package app.core.main.player.listener;

/** Hears a DefaultPlayer: state changes (Player.STATE_*), the video size, the end of playback and errors. */
public interface PlayerListener {
    default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    default void onVideoSizeChanged(int width, int height, float ratio) {
    }

    default void onPlayComplete() {
    }

    default void onError(Exception e) {
    }
}
