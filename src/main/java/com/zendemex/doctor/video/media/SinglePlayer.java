/*
 * Loops one alert sound through a single MediaPlayer. setSource releases the previous player,
 * builds the Uri and starts an asynchronous prepare. The prepared flag is set only by the prepared
 * listener and cleared by release, and it gates play, pause and isPlaying, so calls made before
 * preparation ends do nothing.
 */
package com.zendemex.doctor.video.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zendemex.doctor.media.listener.PlayerCallback;

/** One looping MediaPlayer for a short sound; "rawresource:///id" names a raw resource of the app. */
public class SinglePlayer {
    private static final String RAW = "rawresource:///";
    private final Context context;
    private MediaPlayer player;
    private boolean prepared;

    public SinglePlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSource(Context ctx, String source, PlayerCallback callback) {
        release();
        Uri uri = source.startsWith(RAW)
                ? Uri.parse("android.resource://" + ctx.getPackageName() + "/" + source.substring(RAW.length()))
                : Uri.parse(source);
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
        player.setLooping(true);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) callback.onPrepared();
        });
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the player is released and nulled, so the callback never fires and play
            // stays a no-op until the next setSource.
            release();
        }
    }

    public void play() {
        if (player != null && prepared && !player.isPlaying()) player.start();
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
    }
}
