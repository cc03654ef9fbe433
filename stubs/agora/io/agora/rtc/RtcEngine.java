// Stand-in for the Agora RTC SDK, which no registry serves: a call engine with no media; engines in one process that join the same channel see each other; only what this app calls.
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static RtcEngine instance;

    private final Context context;
    private final IRtcEngineEventHandler handler;
    private final Runnable statsTick = new Runnable() {
        @Override
        public void run() {
            // This stub fires onRtcStats every two seconds while in a channel, as the SDK does,
            // but each report is a freshly constructed RtcStats; no traffic or quality figures are
            // gathered.
            handler.onRtcStats(new IRtcEngineEventHandler.RtcStats());
            MAIN.postDelayed(this, 2000);
        }
    };
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean videoEnabled;
    private boolean audioMuted;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        // Only the appId's emptiness is checked here; the SDK would also check the id against its
        // service.
        if (context == null || TextUtils.isEmpty(appId) || handler == null) {
            throw new IllegalArgumentException("context, appId and handler are required");
        }
        instance = new RtcEngine(context, handler);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return channel == null ? 0 : -1;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        // The stub only checks the configuration for null and then drops it, whereas the SDK
        // applies its size, frame rate and bitrate to the outgoing stream.
        return config == null ? -2 : 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return canvas == null ? -2 : 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? -2 : 0;
    }

    public int enableDeepLearningDenoise(boolean enabled) {
        // The stub ignores the flag and returns 0, so no noise suppression is switched on or off.
        return 0;
    }

    public int switchCamera() {
        return videoEnabled ? 0 : -7;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio == null) return -1;
        audio.setSpeakerphoneOn(enabled);
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        if (audioMuted == muted) return 0;
        audioMuted = muted;
        if (channel != null) {
            for (RtcEngine other : peers()) {
                other.post(() -> other.handler.onRemoteAudioStateChanged(uid, muted ? 0 : 2, muted ? 5 : 6, other.elapsed()));
            }
        }
        return 0;
    }

    /**
     * The token is never read, so a missing or expired token still joins here, unlike the SDK.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (TextUtils.isEmpty(channelName)) return -2;
        if (channel != null) return -17;
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) CHANNELS.put(channelName, members = new ArrayList<>());
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            joinedAt = SystemClock.elapsedRealtime();
            members.add(this);
        }
        final String joined = channelName;
        final int self = uid;
        post(() -> {
            handler.onConnectionStateChanged(2, 0);
            handler.onJoinChannelSuccess(joined, self, elapsed());
            handler.onConnectionStateChanged(3, 1);
        });
        for (RtcEngine other : peers()) {
            final int otherUid = other.uid;
            post(() -> handler.onUserJoined(otherUid, elapsed()));
            other.post(() -> other.handler.onUserJoined(self, other.elapsed()));
        }
        MAIN.postDelayed(statsTick, 2000);
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        List<RtcEngine> others = peers();
        synchronized (CHANNELS) {
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) CHANNELS.remove(channel);
        }
        MAIN.removeCallbacks(statsTick);
        final int self = uid;
        for (RtcEngine other : others) {
            other.post(() -> other.handler.onUserOffline(self, 0));
        }
        channel = null;
        post(() -> {
            handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            handler.onConnectionStateChanged(1, 5);
        });
        return 0;
    }

    private List<RtcEngine> peers() {
        synchronized (CHANNELS) {
            List<RtcEngine> list = new ArrayList<>();
            List<RtcEngine> members = channel == null ? null : CHANNELS.get(channel);
            if (members != null) {
                for (RtcEngine e : members) if (e != this) list.add(e);
            }
            return list;
        }
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void post(Runnable r) {
        MAIN.post(r);
    }
}
