// Stand-in for the Aliyun player SDK and its player-view module, which no registry serves: plays through android.media.MediaPlayer; only what this app calls.
package com.aliyun.player.alivcplayerexpand.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.alivcplayerexpand.bean.AnthologyBean;
import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.view.tipsview.OnTipsViewBackClickListener;
import com.aliyun.player.alivcplayerexpand.view.tipsview.TipsView;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;

import java.util.List;

public class AliyunVodPlayerView extends FrameLayout {
    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    public interface OnAnthologyItemClickListener {
        void onAnthologyItemClick(String id);
    }

    public interface OnScreenBrightnessListener {
        void onScreenBrightness(int brightness);
    }

    public interface OnSoftKeyHideListener {
        void softKeyHide();

        void onClickPaint();
    }

    public interface OnTipsViewShowHideListener {
        void show();

        void hide();
    }

    public interface OnViewShowHideListener {
        void onShow();

        void onHide();
    }

    public interface OnPlayerStateChangedListener {
        void onStateChanged(int oldState, int newState);
    }

    private static final int IDLE = 0, INITIALIZED = 1, PREPARED = 2, STARTED = 3, PAUSED = 4, COMPLETION = 6, ERROR = 7;

    private final SurfaceView surface;
    private final TipsView tips;
    private MediaPlayer player;
    private UrlSource source;
    private int state = IDLE;
    private int pendingSeek = -1;
    private int videoWidth, videoHeight;
    private boolean autoPlay, autoStart, startRequested, mute, operatorPlay, locked, showErrorBack;
    private IPlayer.ScaleMode scaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT;
    private IPlayer.OnCompletionListener completionListener;
    private OnSoftKeyHideListener softKeyHideListener;
    private OnTipsViewShowHideListener tipsShowHideListener;
    private OnPlayerStateChangedListener stateChangedListener;
    private TipsView.OnTipClickListener tipClickListener;
    private BroadcastReceiver netReceiver;
    private String title, currentAnthology;
    private List<AnthologyBean> anthology;
    private boolean supportAnthology, watchScreen, verHideBackAndTitle, needCover, screenModeBtnHidden;
    private Theme theme;
    private int screenBrightness;
    private OnViewShowHideListener viewShowHideListener;
    private OnScreenBrightnessListener screenBrightnessListener;
    private OnAnthologyItemClickListener anthologyItemClickListener;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) player.setDisplay(null);
            }
        });
        tips = new TipsView(context);
        addView(tips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tips.setOnTipClickListener(new TipsView.OnTipClickListener() {
            @Override
            public void onContinuePlay() {
            }

            @Override
            public void onStopPlay() {
            }

            @Override
            public void onRetryPlay(int errorCode) {
                hideTips();
                if (source != null) {
                    startRequested = true;
                    open();
                }
                if (tipClickListener != null) tipClickListener.onRetryPlay(errorCode);
            }

            @Override
            public void onReplay() {
                rePlay();
                if (tipClickListener != null) tipClickListener.onReplay();
            }

            @Override
            public void onRefreshSts() {
            }

            @Override
            public void onWait() {
            }

            @Override
            public void onExit() {
            }
        });
        // This view has no control bar or gesture layer. A single tap therefore pauses a playing
        // video and plays a paused or prepared one, unless operatorPlay or locked is set.
        // softKeyHide fires on every tap, and onClickPaint is never called.
        setOnClickListener(v -> {
            if (softKeyHideListener != null) softKeyHideListener.softKeyHide();
            if (operatorPlay || locked) return;
            if (state == STARTED) {
                player.pause();
                setState(PAUSED);
            } else if (state == PAUSED || state == PREPARED) {
                play();
            }
        });
    }

    public void setLocalSource(UrlSource source) {
        setLocalSource(source, true);
    }

    public void setLocalSource(UrlSource source, boolean autoStart) {
        this.source = source;
        this.autoStart = autoStart;
        startRequested = false;
        pendingSeek = -1;
        open();
    }

    /**
     * In this stub, playback by vid never starts. The current player is released and the view goes
     * straight to the error tips with a stream-not-found code, whereas the real view would get the
     * play address from the VOD service.
     */
    public void setAuthInfo(VidAuth auth) {
        release();
        source = null;
        ErrorInfo info = new ErrorInfo();
        info.setCode(ErrorCode.ERROR_ARTP_STREAM_NOT_FOUND);
        info.setMsg("No VOD service to resolve vid " + auth.getVid() + " in " + auth.getRegion());
        sourceVideoPlayerError(info);
    }

    public void sourceVideoPlayerError(ErrorInfo info) {
        release();
        setState(ERROR);
        tips.showError(info, showErrorBack);
        if (tipsShowHideListener != null) tipsShowHideListener.show();
    }

    public void start() {
        if (state == PREPARED || state == PAUSED || state == COMPLETION) play();
        else startRequested = true;
    }

    public void seekTo(int position) {
        pendingSeek = position;
        start();
    }

    public void rePlay() {
        hideTips();
        if (state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETION) {
            pendingSeek = 0;
            play();
        } else if (source != null) {
            startRequested = true;
            open();
        }
    }

    public void onResume() {
        if (autoPlay && state == PAUSED) play();
    }

    public void onStop() {
        if (state == STARTED) {
            player.pause();
            setState(PAUSED);
        }
    }

    public void onDestroy() {
        release();
        setState(IDLE);
        if (netReceiver != null) {
            getContext().unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public int getPlayerState() {
        return state;
    }

    public long getCurrentPosition() {
        return prepared() ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared() ? Math.max(0, player.getDuration()) : 0;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (player != null) player.setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
    }

    public void setOperatorPlay(boolean notOperable) {
        operatorPlay = notOperable;
    }

    public void lockScreen(boolean lock) {
        locked = lock;
    }

    public void setScaleMode(IPlayer.ScaleMode mode) {
        scaleMode = mode;
        fitSurface();
    }

    public void showTipsErrorBack(boolean show) {
        showErrorBack = show;
        tips.setBackVisible(show);
    }

    public void showReplay(boolean show) {
        if (show) {
            tips.showReplay();
            if (tipsShowHideListener != null) tipsShowHideListener.show();
        } else if (!tips.isShowingError()) {
            hideTips();
        }
    }

    public void onControlBackClick() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        if (c instanceof Activity) ((Activity) c).onBackPressed();
    }

    /**
     * This stub's watcher only reopens a source that is in the error state once a connection is
     * active. It shows no mobile-network tip and never calls a NetConnectedListener.
     */
    public void startNetWatch() {
        if (netReceiver != null) return;
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.isConnected() && state == ERROR && source != null) {
                    hideTips();
                    startRequested = true;
                    open();
                }
            }
        };
        getContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setSoftKeyHideListener(OnSoftKeyHideListener listener) {
        softKeyHideListener = listener;
    }

    public void setOnTipClickListener(TipsView.OnTipClickListener listener) {
        tipClickListener = listener;
    }

    public void setOnTipsViewBackClickListener(OnTipsViewBackClickListener listener) {
        tips.setOnBackClickListener(listener);
    }

    public void setOnTipsViewShowHideListener(OnTipsViewShowHideListener listener) {
        tipsShowHideListener = listener;
    }

    public void setOutOnVideoPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        stateChangedListener = listener;
    }

    /**
     * This listener and the two below are only stored and never called, since this stub draws no
     * control bar, brightness gesture or anthology list.
     */
    public void setOnViewShowHideListener(OnViewShowHideListener listener) {
        viewShowHideListener = listener;
    }

    public void setOnScreenBrightness(OnScreenBrightnessListener listener) {
        screenBrightnessListener = listener;
    }

    public void setOnAnthologyItemClickListener(OnAnthologyItemClickListener listener) {
        anthologyItemClickListener = listener;
    }

    public void setScreenBrightness(int brightness) {
        screenBrightness = brightness;
    }

    /**
     * This setter and the ones down to setCurrentAnthology only store their value. The stub draws
     * no title bar, theme, cover, anthology list or screen-mode button.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setNeedCover(boolean needCover) {
        this.needCover = needCover;
    }

    public void setWatchScreen(boolean watchScreen) {
        this.watchScreen = watchScreen;
    }

    public void setVerHideBackAndTitle(boolean hide) {
        verHideBackAndTitle = hide;
    }

    public void hideScreenModeBtn(boolean hide) {
        screenModeBtnHidden = hide;
    }

    public void setAnthologyItem(List<AnthologyBean> items) {
        anthology = items;
    }

    public void setSupportAnthology(boolean support) {
        supportAnthology = support;
    }

    public void setCurrentAnthology(String id) {
        currentAnthology = id;
    }

    private void open() {
        release();
        String uri = source == null ? null : source.getUri();
        if (uri == null || uri.isEmpty()) {
            fail("No source to play");
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            setState(PREPARED);
            if (startRequested || (autoStart && autoPlay)) play();
        });
        player.setOnVideoSizeChangedListener((mp, w, h) -> {
            videoWidth = w;
            videoHeight = h;
            fitSurface();
        });
        player.setOnCompletionListener(mp -> {
            setState(COMPLETION);
            if (completionListener != null) completionListener.onCompletion();
        });
        // Every MediaPlayer error is reported as ERROR_UNKNOWN, with MediaPlayer's what and extra
        // numbers in the message, instead of the player SDK's own error codes.
        player.setOnErrorListener((mp, what, extra) -> {
            fail("MediaPlayer error " + what + "/" + extra);
            return true;
        });
        try {
            player.setDataSource(uri);
            Surface target = surface.getHolder().getSurface();
            if (target != null && target.isValid()) player.setDisplay(surface.getHolder());
            setMute(mute);
            setState(INITIALIZED);
            player.prepareAsync();
        } catch (Exception e) {
            fail(e.toString());
        }
    }

    private void play() {
        if (pendingSeek >= 0) {
            player.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        player.start();
        startRequested = false;
        setState(STARTED);
    }

    private void fail(String message) {
        ErrorInfo info = new ErrorInfo();
        info.setCode(ErrorCode.ERROR_UNKNOWN);
        info.setMsg(message);
        sourceVideoPlayerError(info);
    }

    private boolean prepared() {
        return player != null && state >= PREPARED && state <= COMPLETION;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void hideTips() {
        if (tips.getVisibility() == VISIBLE) {
            tips.hideTips();
            if (tipsShowHideListener != null) tipsShowHideListener.hide();
        }
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        if (old != newState && stateChangedListener != null) stateChangedListener.onStateChanged(old, newState);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::fitSurface);
    }

    private void fitSurface() {
        int w = getWidth(), h = getHeight();
        LayoutParams lp = (LayoutParams) surface.getLayoutParams();
        if (scaleMode == IPlayer.ScaleMode.SCALE_TO_FILL || videoWidth == 0 || videoHeight == 0 || w == 0 || h == 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else if ((long) w * videoHeight > (long) h * videoWidth) {
            lp.height = h;
            lp.width = h * videoWidth / videoHeight;
        } else {
            lp.width = w;
            lp.height = w * videoHeight / videoWidth;
        }
        surface.setLayoutParams(lp);
    }
}
