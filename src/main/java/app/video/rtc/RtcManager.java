/*
 * Wraps one Agora RtcEngine for a one-to-one video call. A process-wide singleton creates the
 * engine, sets up the encoder, renders local and remote video into two host containers, and joins
 * a channel with credentials read from DisplayConfig. Callers are expected to set the containers
 * and listener, call init(), then startSession(), and finish with stop() or release(). The
 * engine's event handler passes join, user and network events to one RtcListener and writes
 * connection events to a general log, and to a per-order call log when orderId is set. Each stats
 * tick is fanned out to the StatsCallbacks registered by key, and two methods report order data
 * over HTTP.
 */
package app.video.rtc;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.BaseApplication;
import com.zendemex.base.R;
import com.zendemex.base.bean.VideoEvent;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.MyApplication;
import com.zendemex.doctor.utils.LogUtils;

import com.zendemex.base.network.ApiTask;
import app.consult.prefs.ThreadUtils;
import app.consult.prefs.DisplayConfig;
import app.consult.prefs.LogUtil;
import app.card.factory.TimeUtil;
import app.card.factory.VideoLogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 声网管理类 初始化释放 。 等
 */
public class RtcManager {

    private static final String TAG = "d";
    /**
     * Returns the shared instance. On first use it is built with the application object as its
     * context, the same as calling getInstance(BaseApplication.instance).
     */
    public static RtcManager obtain( ) {
        return getInstance( BaseApplication.instance );
    }

    /**
     * Canvas for the camera preview, created with uid 0. It is null before startLocalPreview and
     * after stop or release, and swapViews may move its view into the remote container.
     */
    private VideoCanvas localCanvas;

    /**
     * Canvas for the single remote user. setupRemoteView creates it once; it is cleared when that
     * same uid goes offline, or by stop or release. While it is set, no other remote user gets a
     * view.
     */
    private VideoCanvas remoteCanvas;

    /**
     * Both containers must be set before startLocalPreview or setupRemoteView runs, because those
     * methods add SurfaceViews to them directly.
     */
    private RelativeLayout remoteContainer;
    private FrameLayout localContainer;

    /**
     * Created by init(). Every engine call below assumes init has run, and after release()
     * destroys the SDK engine, init() is needed again.
     */
    RtcEngine engine;

    private boolean joined;

    private boolean started;

    /**
     * Lazily created by getInstance using double-checked locking.
     */
    private static RtcManager instance;

    private Context context;

    /**
     * Single receiver that each setListener call replaces. It may be null, so every forwarding
     * callback checks it first.
     */
    private RtcListener listener;

    /**
     * Keyed by a caller-chosen string, so adding the same key again replaces the callback. The map
     * is locked on itself because onRtcStats reads it from engine callbacks while callers add and
     * remove entries.
     */
    private HashMap<String, StatsCallback> callbacks = new HashMap<>( );
    /**
     * Handlers that check this value skip the per-order log while it is null or empty.
     */
    private String orderId;//通话的订单ID  用于记录通话日志

    /**
     * Only stores the context. No engine exists until init() runs.
     */
    public RtcManager(Context context) {
        this.context = context;
    }

    public void setListener(RtcListener listener) {
        this.listener = listener;
    }

    /**
     * The methods suffixed 2 receive the uid or quality values forwarded by the matching engine
     * callbacks. onSessionEnded is never called from this class.
     */
    public interface RtcListener {
        void onUserOffline2(int uid);
        void onSessionEnded();

        void onFirstRemoteVideoDecoded2(int uid);

        void onJoinChannelSuccess2(int uid);

        void onUserJoined2(int uid);

        void onConnectionLost2();

        void onNetworkQuality2(int uid, int txQuality, int rxQuality);

    }

    /**
     * The context argument is used only on the first call. Later calls return the existing
     * instance whatever context they pass.
     */
    public static RtcManager getInstance(Context cxt) {
        if (instance == null) {
            synchronized (RtcManager.class) {
                if (instance == null) {
                    instance = new RtcManager(cxt);
                }
            }
        }
        return instance;
    }

    /**
     * Passed to RtcEngine.create in initEngine. View changes triggered here are posted through
     * ThreadUtils instead of being done inline.
     */
    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler( ) {

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            // The per-order log gets a formatted timestamp plus the order id. The general log
            // below is written in every case, and the listener is notified last.
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 网络连接中断，且 SDK 无法在 10 秒内连接服务器   订单Id " + orderId);
            }
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onConnectionLost", "270", "网络连接中断，且 SDK 无法在 10 秒内连接服务器 ", null, null));
            if (listener != null) {
                listener.onConnectionLost2( );
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            // The general log records the raw state and reason integers, while the per-order log
            // records their text from getStateText and getReasonText. Codes missing from those
            // tables come out as empty text.
            LogUtil.e("video--", "声网 onConnectionStateChanged  " + state);
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onConnectionStateChanged", "208",
                    "onConnectionStateChanged --- state is " + state + ">>>reason is " + reason, null, null));
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 连接状态变化，state is " + getStateText(state) + " reason is " + getReasonText(reason) + " 订单Id " + orderId);
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            // Every error code is logged here as a failure to enter the channel, whatever it
            // stands for, and the listener is not told.
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 进入频道失败 错误码 " + err + " 订单Id " + orderId);
            }

        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            // Forwards only the uid; the width, height and elapsed values are dropped.
            if (listener != null) {
                listener.onFirstRemoteVideoDecoded2(uid);
            }

        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The listener is notified before the join is logged.
            if (listener != null) {
                listener.onJoinChannelSuccess2(uid);
            }
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onJoinChannelSuccess", "125",
                    "onJoinChannelSuccess --- uid is " + uid, null, null));
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 进入频道 channel房间Id " + channel + " uid " + uid + " 订单Id " + orderId);
            }

        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            // Logging only; views and canvases are left as they are.
            super.onLeaveChannel(stats);
            LogUtil.e("video--", "声网 onLeaveChannel  " + stats);
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 离开频道 订单Id " + orderId);
            }
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onLeaveChannel", "198",
                    "离开频道", null, null));
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            // One task is posted per registered key. When that task runs, it looks the callback up
            // again under the lock, so a callback removed in the meantime is skipped and one
            // replaced under the same key runs in its new form. For example, with keys "a" and "b"
            // registered, each tick posts two tasks, and each calls execute() with no arguments;
            // the stats themselves are not passed on.
            super.onRtcStats(stats);
            //用一个循环把他回调回去
            if (callbacks != null) {
                // Iteration holds the lock, so addCallback and removeCallback block until the loop
                // finishes instead of changing the key set mid-iteration.
                synchronized (callbacks) {
                    Iterator iterator = callbacks.keySet( ).iterator( );
                    while (iterator.hasNext( )) {
                        Object key = iterator.next( );
                        ThreadUtils.post(( ) -> {
                            StatsCallback cb;
                            synchronized (callbacks) {
                                cb = callbacks.get(key);
                            }
                            if (cb != null) {
                                cb.execute( );
                            }
                        });
                    }
                }
            }
        }

        // Pass-through to the base handler; local and remote video stats are not used.
        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        /*
        onLocalVideoStateChanged
        本地视频状态发生改变回调此接口，并在发生错误时返回错误码。
        */
        @Override
        public void onLocalVideoStateChanged(int localVideoState, int error) {
            super.onLocalVideoStateChanged(localVideoState, error);
            // Only writes to the general log; neither the listener nor the per-order log is
            // involved.
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onLocalVideoStateChanged", "225",
                    "onRemoteVideoStateChanged --- localVideoState is " + localVideoState + ">>>error is " + error, null, null));
        }

        //onRemoteVideoStateChanged 远端视频流状态改变
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onRemoteVideoStateChanged", "217",
                    "onRemoteVideoStateChanged --- state is " + state + ">>>reason is " + reason + ">>>>uid is " + uid, null, null));

        }

        // onRemoteAudioStateChanged 远端音频流状态改变回调,远端音频状态改变时，会触发此回调
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);
            // Logged in both places, as long as orderId is set for the per-order entry.
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onRemoteAudioStateChanged", "263",
                    "远端音频状态发生改变 --- state is " + state + ">>>reason is " + reason, null, null));
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 远端音频状态发生改变 --- state is " + state + ">>>reason is " + reason + " 订单Id " + orderId);
            }
        }

        //重新加入频道成功
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            // Logging only; the listener is not told about a rejoin.
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            LogUtil.e("video--", "声网 onRejoinChannelSuccess  ");
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 重新进入频道 channel " + channel + " uid " + uid + " 订单Id " + orderId);
            }
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onRejoinChannelSuccess", "189",
                    "重新加入频道 --- uid is " + uid + ">>>channel is " + channel, null, null));
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Forwards the remote uid only. Creating the remote view is left to the listener, for
            // example through setupRemoteView.
            super.onUserJoined(uid, elapsed);
            if (listener != null) {
                //远端用户进入频道
                listener.onUserJoined2(uid);
            }
        }

        /**
         * 远端用户离开频道回调
         * 删除远端视图
         */
        @Override
        public void onUserOffline(final int uid, int reason) {
            // Runs in this order: both logs, the listener, a VideoEvent with state 0 on the
            // default EventBus, and finally a posted task that detaches the remote view.
            LogUtils.Companion.getInstanceLazy( ).saveToLocal(LogUtils.Companion.getInstanceLazy( ).createLogItem(
                    1001, null, RtcManager.class.getSimpleName( ), "onUserOffline", "156",
                    "远端用户离开 --- uid is " + uid + "---reason is " + reason, null, null));
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 远端用户离开咨询室 " + reason + "  订单Id " + orderId);
            // 当远程用户（通信）/主机（实时广播）离开频道时发生。
            if (listener != null) {
                listener.onUserOffline2(uid);
            }

            // 发布点
            VideoEvent event = new VideoEvent( );
            event.state = 0;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
            // 当远程用户（通信）/主机（实时广播）离开频道时发生。
            LogUtil.e("mylog--", "当远程用户（通信）/主机（实时广播）离开频道时发生。  ");
            ThreadUtils.post(( ) -> {
                // The uid has to match, so when a different user goes offline the current remote
                // view stays. Clearing remoteCanvas lets the next setupRemoteView call build a new
                // view.
                if (remoteCanvas != null && remoteCanvas.uid == uid) {
                    removeFromParent(remoteCanvas);
                    // 中断通话释放view
                    remoteCanvas = null;
                }
            });
        }

        //网络质量回调
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // Forwards the uplink and downlink quality values unchanged and logs them.
            super.onNetworkQuality(uid, txQuality, rxQuality);
            if (listener != null) {
                listener.onNetworkQuality2(uid, txQuality, rxQuality);
            }
            Log.d("mylog", "onNetworkQuality -- " + uid + " --- " + txQuality + " ---- " + rxQuality);
        }
    };

    /**
     * The app id comes from a string resource. Any failure during creation is rethrown as a
     * RuntimeException that carries the stack trace, so init() fails loudly instead of leaving the
     * engine null.
     */
    private void initEngine() {
        try {
            engine = RtcEngine.create(BaseApplication.instance, BaseApplication.instance.getString(R.string.agora_app_id), eventHandler);
            // 0 为通信场景
            engine.setChannelProfile(0);
        } catch (final Exception e) {
            android.util.Log.getStackTraceString(e);
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + android.util.Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the token, uid and room id from the DisplayConfig singleton at call time, so they must
     * be filled before startSession. If the uid string is null or not numeric, Integer.parseInt
     * throws NumberFormatException before anything is joined.
     */
    private void joinChannel() {
        // 用声网 token、房间号和 uid 加入频道
        String swToken = DisplayConfig.getInstance( ).token;
        String swCid = DisplayConfig.getInstance( ).uid;
        String swRoomId = DisplayConfig.getInstance( ).roomId;
        int uid = Integer.parseInt(swCid);
        Log.d("swToken", "token:---" + swToken + "---roomId" + swRoomId + "----swCid" + swCid);
        engine.joinChannel(swToken, swRoomId, "Extra Optional Data", uid);
    }

    /**
     * Turns on video, then sets 640x360 at 24 fps in fixed portrait orientation. Under weak
     * bandwidth, the degradation preference keeps the frame rate.
     */
    private void setupVideoEncoder() {
        engine.enableVideo( );
        VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
        configuration.degradationPrefer = VideoEncoderConfiguration.DEGRADATION_PREFERENCE.MAINTAIN_FRAMERATE;
        engine.setVideoEncoderConfiguration(configuration);
    }

    /**
     * Chooses where the remote video goes. By default it is the large remote container. If the
     * local preview has been swapped into that container, the remote view goes into the small
     * local container instead.
     */
    public void setupRemoteView(int uid) {

        // 默认对方视图加在远端容器里面
        ViewGroup parent = remoteContainer;
        // 如果没有开启预览 开启预览获取localCanvas
        if (localCanvas == null || localCanvas.view == null) {
            // A missing preview is created here first, because localCanvas.view is read right
            // below.
            startLocalPreview( );
        }
        // Example: after swapViews moved the local view into remoteContainer, indexOfChild returns
        // 0 or more, so the remote view goes to localContainer and is drawn as an overlay.
        if (parent.indexOfChild(localCanvas.view) > -1) {
            parent = localContainer;
        }

        // 如果对方进来view不为空 直接返回。防止频繁多次创建。
        if (remoteCanvas != null) return;

        // 创建surfaceView
        SurfaceView view = RtcEngine.CreateRendererView(BaseApplication.instance);
        // The overlay flag is true only for the small container, so it draws above the full-size
        // SurfaceView.
        view.setZOrderMediaOverlay(parent == localContainer);
        parent.addView(view);

        // 竖屏和横屏使用不同的渲染模式
        Configuration mConfiguration = MyApplication.getAppInstance( ).getResources( ).getConfiguration( );
        // In portrait, HIDDEN fills the container and crops the edges; in landscape, FIT shows the
        // whole frame and may leave borders.
        if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            remoteCanvas = new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid);
        } else {
            remoteCanvas = new VideoCanvas(view, VideoCanvas.RENDER_MODE_FIT, uid);
        }

        engine.setupRemoteVideo(remoteCanvas);
    }

    /**
     * Every call adds a new SurfaceView to localContainer and replaces localCanvas. Uid 0 binds it
     * to the local user. AI noise reduction is turned on at the same time.
     */
    public void startLocalPreview() {
        SurfaceView view = RtcEngine.CreateRendererView(BaseApplication.instance);
        view.setZOrderMediaOverlay(true);
        localContainer.addView(view);
        localCanvas = new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0);
        engine.setupLocalVideo(localCanvas);
        engine.enableDeepLearningDenoise(true);
    }


    /**
     * The engine has to exist before setupVideoEncoder calls enableVideo on it.
     */
    public void init() {
        initEngine( );
        setupVideoEncoder( );
    }

    /**
     * The preview is set up before joining the channel. The started flag is set here and cleared
     * by stop().
     */
    public void startSession() {
        started = true;

        startLocalPreview( );
        joinChannel( );
    }

    /**
     * Views are detached while their canvases are still referenced, and only then are the channel
     * left and the SDK engine destroyed.
     */
    public void release() {
        removeFromParent(localCanvas);
        localCanvas = null;

        removeFromParent(remoteCanvas);
        remoteCanvas = null;

        leaveChannel( );

        RtcEngine.destroy( );
    }

    public void leaveChannel() {
        engine.leaveChannel( );
    }

    /**
     * Returns the group the view was detached from, or null when the canvas is null or its view
     * has no parent. swapViews uses that result to decide the direction of the move. A non-null
     * canvas must have a non-null view.
     */
    private ViewGroup removeFromParent(VideoCanvas canvas) {

        if (canvas != null) {
            ViewParent parent = canvas.view.getParent( );
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(canvas.view);
                return group;
            }
        }

        return null;
    }

    /**
     * Sends the order id with a fixed duration string of "5000". The failure callback does nothing
     * and nothing is returned, so the caller never learns the outcome.
     */
    public void reportOrderDuration(String orderId) {
        InternalTask task = new ApiTask<>("/hospital/treatment/order/reportOrderDuration", new TypeToken<ResponseBean<Object>>( ) {
        }.getType( ));
        task.addParams("orderId", orderId);
        task.addParams("duration", "5000");
        HttpTool.start(task, new Response<Object>( ) {
            @Override
            public void onFailure(int code, String msg) {

            }

        });
    }

    /**
     * businessId is a fixed value and type is sent as a decimal string. orderNo goes under the
     * userId key, and the doctor id comes from the current user. The outcome is not reported back.
     */
    public void reportOrder(int type, String orderNo) {
        InternalTask task = new ApiTask<>("/zendemex/consultOrder/orderReport", new TypeToken<ResponseBean<Object>>( ) {
        }.getType( ));
        task.addParams("businessId", "60601");
        task.addParams("type", type + "");
        task.addParams("userId", orderNo);
        task.addParams("doctorUserId", CurrentData.user( ).getDisplayId( ));
        HttpTool.start(task, new Response<Object>( ) {
            @Override
            public void onFailure(int code, String msg) {

            }

        });
    }

    public void reconnect() {
        LogUtil.e("video--", "temp  重新链接视频");
    }


    /**
     * Must be set before startLocalPreview, which adds the local SurfaceView here.
     */
    public void setLocalContainer(FrameLayout localContainer) {
        this.localContainer = localContainer;
    }

    /**
     * Large container that receives the remote view by default.
     */
    public void setRemoteContainer(RelativeLayout renderContainer) {
        this.remoteContainer = renderContainer;
    }

    /**
     * Requires an initialized engine with video running.
     */
    public void switchCamera() {
        engine.switchCamera( );
    }

    public VideoCanvas getLocalCanvas() {
        return localCanvas;
    }

    public VideoCanvas getRemoteCanvas() {
        return remoteCanvas;
    }

    //本地音频静音
    public void muteLocalAudio(boolean mute) {
        // Stops or resumes sending the local audio stream; the channel stays joined.
        engine.muteLocalAudioStream(mute);
    }

    /**
     * The key is what onRtcStats uses to look the callback up each time a task runs.
     */
    public void addCallback(String key, StatsCallback callback) {
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
    }

    /**
     * Tasks already posted for this key find no entry when they run and do nothing.
     */
    public void removeCallback(String key) {
        synchronized (callbacks) {
            callbacks.remove(key);
        }
    }

    //在小屏和大屏之间交换视图
    public void swapViews(VideoCanvas canvas) {

        // Moves a canvas view between the two containers and flips its overlay flag, so whichever
        // view ends up in the small local container draws on top of the full-size one.
        ViewGroup parent = removeFromParent(canvas);
        if (parent == localContainer) {
            if (canvas.view instanceof SurfaceView) {
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(false);
            }
            remoteContainer.addView(canvas.view);
        } else if (parent == remoteContainer) {
            if (canvas.view instanceof SurfaceView) {
                ((SurfaceView) canvas.view).setZOrderMediaOverlay(true);
            }
            localContainer.addView(canvas.view);
        }
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Same teardown as release() except the engine is kept, so startSession can run again without
     * calling init().
     */
    public void stop() {
        removeFromParent(localCanvas);
        localCanvas = null;

        removeFromParent(remoteCanvas);
        remoteCanvas = null;

        started = false;

        leaveChannel( );
    }

    /**
     * Maps reason codes 0 to 14 to text; any other code, for example 15, returns an empty string.
     */
    private String getReasonText(int reason) {
        String reasonText = "";
        switch (reason) {
            case 0:
                reasonText = "建立网络连接中";
                break;
            case 1:
                reasonText = "成功加入频道";
                break;
            case 2:
                reasonText = "网络连接中断";
                break;
            case 3:
                reasonText = "网络连接被服务器禁止。可能服务端踢人场景时会报这个错";
                break;
            case 4:
                reasonText = "加入频道失败";
                break;
            case 5:
                reasonText = "离开频道";
                break;
            case 6:
                reasonText = "不是有效的 APP ID";
                break;
            case 7:
                reasonText = "不是有效的频道名";
                break;
            case 8:
                reasonText = "生成的 Token 无效";
                break;
            case 9:
                reasonText = "当前使用的 Token 过期，不再有效";
                break;
            case 10:
                reasonText = "此用户被服务器禁止";
                break;
            case 11:
                reasonText = "由于设置了代理服务器，SDK 尝试重连";
                break;
            case 12:
                reasonText = "更新 Token 引起网络连接状态改变";
                break;
            case 13:
                reasonText = "客户端 IP 地址变更，可能是由于网络类型，或网络运营商的 IP 或端口发生改变引起";
                break;
            case 14:
                reasonText = "SDK 和服务器连接保活超时，进入自动重连状态";
                break;
        }
        return reasonText;
    }

    /**
     * Only states 1 to 5 have text; 0 or any other value returns an empty string.
     */
    private String getStateText(int state) {
        String stateText = "";
        switch (state) {
            case 1:
                stateText = "网络连接断开";
                break;
            case 2:
                stateText = "建立网络连接中";
                break;
            case 3:
                stateText = "网络已连接";
                break;
            case 4:
                stateText = "重新建立网络连接中";
                break;
            case 5:
                stateText = "网络连接失败";
                break;

        }
        return stateText;

    }
}
