/*
 * Stacks a video render frame, a cover image and a centered play icon, and keeps them in step with
 * the player through the listener from getPlayStateListener, which has to be registered with the
 * player for the views to change. The playing flag is written only by that listener. It drives the
 * tap handler and decides whether a late cover frame may still be shown.
 */
package com.zendemex.doctor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.zendemex.doctor.bean.AppraisalVideoBean;
import com.zendemex.doctor.video.media.DefaultPlayer;

import java.util.HashMap;

import app.core.main.player.listener.PlayerListener;

/**
 * A video page: the render frame (getVideoView) for a DefaultPlayer, a cover frame taken from the video until it
 * plays, and a play mark while paused; a tap pauses or resumes the player the delegate hands out.
 */
public class VideoPlayView extends FrameLayout {

    /**
     * The player is asked for on every tap, so the delegate can hand out a different or null
     * player over time.
     */
    public interface PlayerDelegate {
        DefaultPlayer getPlayer();
    }

    private final AspectRatioFrameLayout videoView;
    private final ImageView coverView;
    private final ImageView playView;
    private PlayerDelegate delegate;
    private boolean playing;

    private final PlayerListener playStateListener = new PlayerListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Posted so the views and the flag change on the UI thread, whichever thread calls
            // back.
            post(() -> {
                playing = playWhenReady && playbackState == Player.STATE_READY;
                // The cover is only ever hidden here; nothing in this class shows it again.
                if (playing) coverView.setVisibility(GONE);
                // The icon shows when the player is neither playing nor buffering, such as while
                // paused, idle or ended.
                playView.setVisibility(playing || playbackState == Player.STATE_BUFFERING ? GONE : VISIBLE);
            });
        }
    };

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new AspectRatioFrameLayout(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playView = new ImageView(context);
        playView.setImageResource(android.R.drawable.ic_media_play);
        playView.setVisibility(GONE);
        addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            DefaultPlayer player = delegate != null ? delegate.getPlayer() : null;
            if (player == null) return;
            if (playing) {
                player.pause();
            } else if (player.isPrepared()) {
                player.resume();
            } else {
                player.play();
            }
        });
    }

    public AspectRatioFrameLayout getVideoView() {
        return videoView;
    }

    public void setPlayerDelegate(PlayerDelegate delegate) {
        this.delegate = delegate;
    }

    public PlayerListener getPlayStateListener() {
        return playStateListener;
    }

    /** Shows the frame at the video's start time as its cover, read off the main thread. */
    public void setImageURI(AppraisalVideoBean video) {
        if (video == null || video.getVideo() == null) return;
        String source = video.getVideo();
        // Frame extraction runs on a new thread because reading a remote or local file can block.
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (source.startsWith("http://") || source.startsWith("https://")) {
                    retriever.setDataSource(source, new HashMap<>());
                } else {
                    retriever.setDataSource(source);
                }
                // getFrameAtTime takes microseconds; the start time is multiplied by 1000, so 1500
                // becomes 1500000.
                Bitmap frame = retriever.getFrameAtTime(video.getStartTime() * 1000);
                if (frame != null) post(() -> {
                    // A frame arriving after playback started is dropped so it does not cover the
                    // video.
                    if (!playing) coverView.setImageBitmap(frame);
                });
            } catch (Exception ignored) {
            } finally {
                // release runs even after a failure, and its own errors are ignored; a failed read
                // leaves the cover empty.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }).start();
    }
}
