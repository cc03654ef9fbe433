/*
 * Wraps one MediaPlayer. play() creates it lazily, and every source change, failure or release
 * throws it away, together with the prepared and playWhenReady flags. A seek made before
 * preparation waits in pendingSeek until preparation ends. The render view's surface is attached
 * whenever both the player and the surface exist. Listeners are kept in a copy-on-write list, so
 * one can remove itself during a callback.
 */
package com.zendemex.doctor.video.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.main.player.listener.PlayerListener;

/**
 * Plays one audio or video source with the platform MediaPlayer: a url or a file, drawn into a render view when one
 * is set. Listeners hear the Player.STATE_* changes (1 idle, 2 buffering, 3 ready, 4 ended), the video size, the end
 * and errors. As a lifecycle observer it pauses with its owner and releases when the owner is destroyed.
 */
public class DefaultPlayer implements LifecycleEventObserver {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private Context context;
    private MediaPlayer player;
    private Uri source;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean looping;
    private long pendingSeek = -1;

    public void init(Context context) {
        // Only the application context is kept, so the player does not hold an activity.
        this.context = context.getApplicationContext();
    }

    public void setContext(Context context) {
        init(context);
    }

    public void addListener(PlayerListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    /** Draws the video into the view: a TextureView itself, or one added to fill a ViewGroup. */
    public void setRenderView(View view) {
        TextureView texture;
        if (view instanceof TextureView) {
            texture = (TextureView) view;
        } else if (view instanceof ViewGroup) {
            // The new TextureView goes in at index 0, behind the group's other children, and fills
            // the group.
            texture = new TextureView(view.getContext());
            ((ViewGroup) view).addView(texture, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Any other kind of view is ignored, and no surface will come from it.
            return;
        }
        texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
                // The surface may arrive before or after play(). play() attaches a surface that
                // already exists; this attaches a new one to a player that already exists.
                surface = new Surface(texture);
                if (player != null) player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
                // The player is detached before the surface is released. Returning true lets
                // TextureView release the SurfaceTexture.
                if (player != null) player.setSurface(null);
                if (surface != null) surface.release();
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
            }
        });
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Stored so that a player created later by play() gets it too.
        if (player != null) player.setLooping(looping);
    }

    public void setDataSource(String url) {
        setSource(url == null ? null : Uri.parse(url));
    }

    public void setDataSource(File file) {
        setSource(file == null ? null : Uri.fromFile(file));
    }

    public void setUrl(String url) {
        setDataSource(url);
    }

    public void setSource(File file) {
        setDataSource(file);
    }

    private void setSource(Uri uri) {
        // Any new source, null included, drops the current player. Playback waits for play().
        reset();
        source = uri;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** Starts the source from its beginning (or from a position sought before), preparing it first. */
    public void play() {
        // Set first so that onPrepared starts playback.
        playWhenReady = true;
        if (prepared) {
            player.start();
            notifyState(STATE_READY);
            return;
        }
        // Nothing happens without a source or a context. A player that is still preparing is not
        // created twice, so a second play() only keeps playWhenReady true.
        if (source == null || context == null || player != null) return;
        player = new MediaPlayer();
        try {
            player.setDataSource(context, source);
        } catch (Exception e) {
            // A bad source resets the player and reports IDLE and the error.
            fail(e);
            return;
        }
        player.setLooping(looping);
        if (surface != null) player.setSurface(surface);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            // -1 means no seek is pending. For example, seekTo(5000) before preparation starts
            // playback at 5 s. Positions are milliseconds cast to int.
            if (pendingSeek >= 0) mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
            // A pause() during preparation clears the flag, so the player prepares without
            // starting, but READY is still sent.
            if (playWhenReady) mp.start();
            notifyState(STATE_READY);
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            // The pixel aspect ratio is always reported as 1.
            for (PlayerListener listener : listeners) listener.onVideoSizeChanged(width, height, 1f);
        });
        player.setOnCompletionListener(mp -> {
            // Cleared first, so ENDED is reported with playWhenReady false.
            playWhenReady = false;
            notifyState(STATE_ENDED);
            for (PlayerListener listener : listeners) listener.onPlayComplete();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            fail(new IllegalStateException("MediaPlayer error " + what + "/" + extra));
            // Returning true keeps MediaPlayer from also calling the completion listener.
            return true;
        });
        notifyState(STATE_BUFFERING);
        player.prepareAsync();
    }

    public void pause() {
        playWhenReady = false;
        // isPlaying is asked only of a prepared player. Before preparation, pause only clears the
        // flag and reports IDLE.
        if (prepared && player.isPlaying()) player.pause();
        notifyState(prepared ? STATE_READY : STATE_IDLE);
    }

    public void resume() {
        // Does nothing before preparation; play() is what starts a player that has not been
        // prepared.
        if (prepared && !player.isPlaying()) {
            playWhenReady = true;
            player.start();
            notifyState(STATE_READY);
        }
    }

    public void seekTo(long position) {
        if (prepared) {
            player.seekTo((int) position);
        } else {
            // A later seek replaces an earlier one. reset() does not clear it, so it carries over
            // to the next source.
            pendingSeek = position;
        }
    }

    public long getCurrentPosition() {
        // Reports 0 until the player is prepared.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void release() {
        reset();
        // Forgetting the source makes play() do nothing until a new source is set.
        source = null;
    }

    private void reset() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        // The surface and the listeners are kept.
        playWhenReady = false;
    }

    private void fail(Exception e) {
        reset();
        // Reported after reset, so playWhenReady is false.
        notifyState(STATE_IDLE);
        for (PlayerListener listener : listeners) listener.onError(e);
    }

    private void notifyState(int state) {
        for (PlayerListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            pause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            release();
            // source here is the lifecycle owner, not the field. ON_PAUSE keeps the observer
            // attached, and ON_RESUME starts nothing.
            source.getLifecycle().removeObserver(this);
        }
    }
}
