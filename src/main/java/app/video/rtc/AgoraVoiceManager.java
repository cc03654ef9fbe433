/*
 * Wraps one shared Agora RtcEngine for voice calls. getInstance builds a process-wide manager,
 * start creates the engine with eventHandler, startCall joins a channel using credentials from
 * DisplayConfig, and endCall or release leave it. The handler turns SDK callbacks into EventBus
 * posts, calls to an optional RtcManager.RtcListener, per-order log lines keyed by orderId, and
 * runs of keyed StatsCallback entries. Every method that uses rtcEngine needs start to have run
 * and release not to have run since, because rtcEngine is null outside that window. Two HTTP
 * helpers report order duration and call status.
 */
package app.video.rtc;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.BaseApplication;
import com.zendemex.base.R;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.bean.event.VoiceEvent;
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity;
import com.zendemex.doctor.utils.LogUtils;

import app.consult.prefs.ThreadUtils;
import app.consult.prefs.DisplayConfig;
import app.consult.prefs.LogUtil;
import com.zendemex.base.network.ApiTask;
import app.card.factory.TimeUtil;
import app.card.factory.VideoLogUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 声网SDK工具类
 */
public class AgoraVoiceManager {


    private static final String TAG = "e";

    private Context context;
    private RtcEngine rtcEngine;
    /**
     * Created lazily by getInstance; the public constructor can still build separate managers that
     * getInstance never returns.
     */
    private static AgoraVoiceManager instance = null;
    /**
     * Guarded by synchronizing on the map itself, both here and inside onRtcStats; keys are chosen
     * by callers, and putting an existing key replaces the earlier callback.
     */
    private HashMap<String, StatsCallback> callbacks = new HashMap<>();
    /**
     * Optional; each handler that forwards to it checks for null first, so events arriving with no
     * listener are dropped for this target only.
     */
    private RtcManager.RtcListener listener;
    /**
     * When null or empty, the handlers skip every per-order log write but still do their other
     * work.
     */
    private String orderId;


    /**
     * Double-checked creation: the outer check skips the lock once an instance exists, and the
     * inner check stops two threads that both passed the outer one from creating two managers.
     */
    public static AgoraVoiceManager  getInstance() {
        if (null == instance) {
            synchronized (AgoraVoiceManager.class) {
                if (instance == null) {
                    instance = new AgoraVoiceManager(BaseApplication.instance);
                }
            }
        }
        return instance;
    }


    public AgoraVoiceManager(Context context) {
        this.context = context;
    }

    /**
     * Each call assigns a newly created engine to rtcEngine, so start must come before
     * muteLocalAudio, enableSpeakerphone, endCall or startCall.
     */
    public void start() {
        initEngine();
    }


    private void initEngine() {
        try {
            // The app id comes from a string resource, and all engine callbacks are delivered to
            // eventHandler.
            rtcEngine = RtcEngine.create(BaseApplication.instance, BaseApplication.instance.getString(R.string.agora_app_id), eventHandler);
            // Sets the communication channel profile before any joinChannel call in startCall.
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            // Rethrown unchecked so a failed creation stops the caller instead of leaving
            // rtcEngine null; the original message is appended.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + e.getMessage());
        }
    }


    public void clearListener() {
        listener = null;
    }

    /**
     * The listener is cleared first so no more events are forwarded. The engine leaves the channel
     * before being destroyed, and the field is nulled, so a second call skips this block.
     */
    public void release() {
        clearListener();
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }


    public boolean muteLocalAudio(boolean mute) {
        // Returns true only when the SDK result code is 0; any other code gives false.
        return rtcEngine.muteLocalAudioStream(mute) == 0;
    }

    public boolean enableSpeakerphone(boolean enableSpeaker) {
        return rtcEngine.setEnableSpeakerphone(enableSpeaker) == 0;
    }

    /**
     * Leaves the channel but keeps the engine and listener, so startCall can join again without
     * calling start.
     */
    public void endCall() {
       Log.d("onReceivedEvent", "leaveChannel");
        rtcEngine.leaveChannel();
    }


    /**
     * Posts event code 10008 carrying VoiceEvent(4) before opening the chat screen. The orderId
     * argument is only passed to the activity; per-order logging needs setOrderId.
     */
    public void call(final Activity activity, final String orderId, final String appid, final String swCid, final Long joinUserID, final String Token, final String userId) {
        EventBusBean bean = new EventBusBean(10008);
        bean.object = new VoiceEvent(4);
        EventBus.getDefault().post(bean);

        VoiceChatSwActivity.startVoiceChat(activity, orderId, appid,swCid,joinUserID,Token,userId);
    }



    private final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onUserOffline(int uid, int reason) {
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            if (listener != null) {
                listener.onNetworkQuality2(uid, txQuality, rxQuality);
            }
            Log.d("mylog", "onNetworkQuality -- " + uid + " --- " + txQuality + " ---- " + rxQuality);
        }


        // Posts the same event code 10008 that call uses, with VoiceEvent(3) instead of 4, then
        // notifies the listener.
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            EventBusBean bean = new EventBusBean(10008);
            VoiceEvent event = new VoiceEvent(3);
            bean.object = event;
            EventBus.getDefault().post(bean);
            if (listener != null) {
                listener.onUserJoined2(uid);
            }
        }


        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);

            Object[] keySet;
            // Keys are copied under the lock so the loop does not race with addTimerListener or
            // removeTimerListener.
            synchronized (callbacks) {
                keySet = callbacks.keySet().toArray();
            }
            for (Object key : keySet) {
                final String k = (String) key;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is looked up again when the runnable runs, so a key removed
                        // in between is skipped. For example, with keys "a" and "b", removing "b"
                        // before its runnable runs makes the lookup return null, and only "a"
                        // executes.
                        StatsCallback callback;
                        synchronized (callbacks) {
                            callback = callbacks.get(k);
                        }
                        if (callback != null) {
                            callback.execute();
                        }
                    }
                });
            }
        }


        // Records the err code together with orderId, and only when orderId is set.
        @Override
        public void onError(int err) {
            super.onError(err);
            if (!TextUtils.isEmpty(orderId)){
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " " + "进入频道失败 " + "错误码 " + err + " 订单Id " + orderId);
            }
        }


        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(1001, null, RtcManager.class.getSimpleName(), "onJoinChannelSuccess", "125", "onJoinChannelSuccess --- uid is " + uid, null, null));
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " " + "进入频道 " + "channel房间Id " + channel + " uid " + uid + " 订单Id " + orderId);
            }
        }


        // State and reason are written as text through stateText and reasonText; a code they do
        // not list appears as an empty string.
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            super.onConnectionStateChanged(state, reason);
            LogUtil.e("video--", "声网 onConnectionStateChanged  " + state);
            LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(1001, null, RtcManager.class.getSimpleName(), "onConnectionStateChanged", "208", "onConnectionStateChanged --- state is " + state + ">>>reason is " + reason, null, null));
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 连接状态变化，state is " + stateText(state) + " reason is " + reasonText(reason) + " 订单Id " + orderId);
            }
        }


        /**
         * 重新进入房间
         */
        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onRejoinChannelSuccess(channel, uid, elapsed);
            LogUtil.e("video--", "声网 onRejoinChannelSuccess  ");
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 重新进入频道 " + "订单Id " + orderId);
            }

            LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(1001, null, RtcManager.class.getSimpleName(), "onRejoinChannelSuccess", "189", "重新加入频道 --- uid is " + uid + ">>>channel is " + channel, null, null));
        }


        /**
         * 远程音频状态发生改变
         */
        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed);

            LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(1001, null, RtcManager.class.getSimpleName(), "onRemoteAudioStateChanged", "263", "远端音频状态发生改变 --- state is " + state + ">>>reason is " + reason, null, null));
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 远端音频状态发生改变 --- state is " + state + ">>>reason is " + reason + " 订单Id " + orderId);
            }
        }


        // Writes to both logs first, then notifies the listener.
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + " 网络连接中断，且 SDK 无法在 10 秒内连接服务器  " + "订单Id " + orderId);
            }
            LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(1001, null, RtcManager.class.getSimpleName(), "onConnectionLost", "270", "网络连接中断，且 SDK 无法在 10 秒内连接服务器 ", null, null));
            if (listener != null) {
                listener.onConnectionLost2();
            }

        }


    };


    /**
     * Call this before joining so that the join, error and connection logs carry the order;
     * setting null or empty turns them off.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRtcListener(RtcManager.RtcListener listener) {
        this.listener = listener;
    }


    /**
     * 加入频道
     */
    public void startCall() {
        // Token, uid and room id are read from DisplayConfig at call time, so they must be filled
        // in before startCall.
        String Token =   DisplayConfig.getInstance().token;
        String swCid =   DisplayConfig.getInstance().uid;
        String HospitalId =   DisplayConfig.getInstance().roomId;
        Log.d("swToken", "token:---" +Token + "---roomId" +HospitalId + "----swCid" +swCid);

        // The room id is used as the channel name and swCid as the numeric user id.
        // Integer.parseInt throws NumberFormatException unless swCid is a decimal int, so "12345"
        // becomes 12345 but "abc" fails.
        rtcEngine.joinChannel(Token, HospitalId, "", Integer.parseInt(swCid));

    }




    /**
     * 上报订单时长
     */
    public void sendRoomStatus(String orderId) {
        // Posts orderId with a fixed duration string of "5000"; the empty onFailure means errors
        // are not reported to the caller.
        InternalTask task = new ApiTask<>("/hospital/treatment/order/reportOrderDuration",
                new TypeToken<ResponseBean<Object>>() {
                }.getType());
        task.addParams("orderId", orderId);
        task.addParams("duration", "5000");
        HttpTool.start(task, new Response<Object>() {
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }


    /**
     * The number becomes the "type" parameter as a string, HospitalId is sent as businessId, and
     * the doctor id comes from the current user.
     */
    public void sendCallStatus(int number, String userId, String HospitalId) {
        Log.d("userId",userId);

        InternalTask task = new ApiTask<>("/zendemex/consultOrder/orderReport",
                new TypeToken<ResponseBean<Object>>() {
                }.getType());
        task.addParams("businessId", HospitalId);
        task.addParams("type", number + "");
        task.addParams("userId", userId);
        task.addParams("doctorUserId", CurrentData.user().getDisplayId());
        // Failures are ignored, as in sendRoomStatus; nothing is returned to the caller.
        HttpTool.start(task, new Response<Object>() {
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }



    // Describes the reason code of a connection state change
    private String reasonText(int reason) {
        // Starts empty so codes the switch does not list, such as 15, return "".
        String text = "";
        switch (reason) {
            case 0:
                text = "建立网络连接中";
                break;
            case 1:
                text = "成功加入频道";
                break;
            case 2:
                text = "网络连接中断";
                break;
            case 3:
                text = "网络连接被服务器禁止。可能服务端踢人场景时会报这个错";
                break;
            case 4:
                text = "加入频道失败";
                break;
            case 5:
                text = "离开频道";
                break;
            case 6:
                text = "不是有效的 APP ID";
                break;
            case 7:
                text = "不是有效的频道名";
                break;
            case 8:
                text = "生成的 Token 无效";
                break;
            case 9:
                text = "当前使用的 Token 过期，不再有效";
                break;
            case 10:
                text = "此用户被服务器禁止";
                break;
            case 11:
                text = "由于设置了代理服务器，SDK 尝试重连";
                break;
            case 12:
                text = "更新 Token 引起网络连接状态改变";
                break;
            case 13:
                text = "客户端 IP 地址变更，可能是由于网络类型，或网络运营商的 IP 或端口发生改变引起";
                break;
            case 14:
                text = "SDK 和服务器连接保活超时，进入自动重连状态";
                break;
        }
        return text;
    }

    // Describes the connection state code
    private String stateText(int state) {
        // Codes the switch does not list, such as 0 or 6, return "".
        String text = "";
        switch (state) {
            case 1:
                text = "网络连接断开";
                break;
            case 2:
                text = "建立网络连接中";
                break;
            case 3:
                text = "网络已连接";
                break;
            case 4:
                text = "重新建立网络连接中";
                break;
            case 5:
                text = "网络连接失败";
                break;
        }
        return text;
    }




    /**
     * The callback runs through ThreadUtils.post on each onRtcStats report until removed;
     * registering under an existing key replaces the old callback.
     */
    public void addTimerListener(String key, StatsCallback callback) {
        synchronized (callbacks) {
            callbacks.put(key, callback);
        }
    }

    /**
     * Runnables already queued for this key find no callback when they run and do nothing.
     */
    public void removeTimerListener(String key) {
        synchronized (callbacks) {
            callbacks.remove(key);
        }
    }


}
