/*
 * Runs the client side of an IM WebSocket. On open it sends a login packet, and on a type 10001
 * reply it starts a 3-second heartbeat whose unanswered count is tracked in a bounded queue.
 * Incoming binary frames are gunzipped and parsed as JSON. Heartbeat replies, login errors,
 * removal, connect and disconnect notices are handled here, and every other type goes to the
 * dispatcher. Close and failure callbacks stop the heartbeat and clear the socket reference.
 * Registered callbacks hear of login, connection and error events, and a shared flag and the
 * manager's state field mirror whether the link is usable.
 */
package app.callback;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;
import com.dubmic.basic.utils.MD5;
import com.dubmic.basic.utils.ThreadOffice;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.BaseActivity;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.R;
import com.zendemex.doctor.bean.MainAcStateEvent;
import com.zendemex.doctor.bean.event.LoginStateEvent;
import com.zendemex.doctor.im.PacketRequestBean;
import com.zendemex.doctor.im.PacketResponseBean;
import com.zendemex.doctor.im.bean.LoginBean;
import com.zendemex.doctor.utils.LogUtils;

import app.card.factory.ActivityTaskManager;
import app.constants.Constants2;
import com.zendemex.base.network.ApiTask;
import app.consult.prefs.ChatPrefs;
import app.consult.prefs.LogUtil;
import app.consult.prefs.PrivacyNoticeUtil;
import com.zendemex.base.widget.dialog.DialogUtils2;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.greenrobot.eventbus.EventBus;

import okio.ByteString;

public class ImWebSocket extends WebSocketListener {

    /**
     * Source-retained marker for the values connectionState may take; lint can check assignments,
     * but nothing is checked at runtime.
     */
    @IntDef({ConnectionState.IDLE,
            ConnectionState.CONNECTING,
            ConnectionState.CONNECTED})

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectionState {
        int IDLE = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public static final String TAG = "im";

    /**
     * Holds HTTP subscriptions started here so they can be disposed together; in this class only
     * reportDeviceStatus adds to it.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Receives each packet type that onMessage's switch does not handle, together with the whole
     * parsed response.
     */
    public final PacketDispatcher dispatcher;

    /**
     * Creation time mixed into every request id by generateRequestId.
     */
    public final long createdAt;

    /**
     * Last session id given to switchSessionId or connectWithSession; it is null until one of them
     * runs, and sendMessage sends nothing while it is null.
     */
    public String sessionId;

    public Gson gson = GsonUtil.createGson();

    /**
     * Set in onOpen and cleared to null on closing, close and failure, so each sender checks it
     * for null before sending.
     */
    public WebSocket webSocket;

    /**
     * Current heartbeat subscription; startHeartbeat disposes any previous one first, so at most
     * one interval runs from it.
     */
    public Disposable heartbeatTask;

    /**
     * Counts heartbeats sent without a reply: each heartbeat tick adds one entry and a type 1
     * packet clears them all. The capacity of 4 matches the size check in startHeartbeat, which
     * reconnects instead of adding once four are pending, so the bound is not exceeded.
     */
    public BlockingQueue<Object> pendingHeartbeats = new LinkedBlockingQueue<>(4);

    /**
     * Passed as the third LoginBean argument on login; it stays empty until setToken is called.
     */
    public String token = "";

    /**
     * Keyed by caller tag. Every notify loop walks values, and listeners may be added or removed
     * from any thread while a loop runs. Iteration order is
     * unspecified.
     */
    public final Map<String, SocketCallback> listeners = new ConcurrentHashMap<>();

    public boolean paused = false;

    /**
     * Reset to IDLE on close, failure or a login-error packet, and set to CONNECTED by the session
     * methods; only onHeartbeatReply sets CONNECTING.
     */
    @ConnectionState
    public int connectionState = ConnectionState.IDLE;

    public ImWebSocket(PacketDispatcher dispatcher) {
        super();
        this.dispatcher = dispatcher;
        // Recorded once, so every request id from this instance hashes the same timestamp with a
        // different UUID.
        createdAt = System.currentTimeMillis();
    }

    //发送ping
    private void sendPing() {
        // Reads the field once, so a close on another thread cannot null it between the check and
        // the send.
        WebSocket webSocket = this.webSocket;
        if (webSocket == null) {
            return;
        }

        try {
            // Type 10102 request with no session and no body; a send failure is only printed.
            PacketRequestBean request = new PacketRequestBean<>(generateRequestId(), 10102, null, null);

            webSocket.send(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送登录
    private void sendLogin() {
        // Builds and sends the login packet. It is called from onOpen and again after a
        // login-error packet, and it does nothing until onOpen has stored the socket.
        if (webSocket == null) {
            return;
        }

        int roleType = ChatPrefs.instance.getRoleType();

        LogUtil.e("socket--", "ws 登录  roleType  " + roleType);
        MemberBean member = CurrentData.user().getMemberBean();

        LoginBean loginBean = new LoginBean(DeviceBean.getInstance().getDeviceId(), member.getAccessToken(), token);

        LoginBean.ImUserBean imUserBean = new LoginBean.ImUserBean();
        imUserBean.setRoleType(roleType);
        // The role type picks whose profile fills the display fields: 1 or 2 use the stored
        // consult profile, 5 the doctor profile, and any other value the member's own avatar and
        // nickname. Birthday, id and gender always come from the member.
        if (roleType == 1 || roleType == 2) {
            imUserBean.setAvatar(ChatPrefs.instance.getConsultAvatar());
            imUserBean.setDisplayName(ChatPrefs.instance.getConsultName());
            imUserBean.setNickName(ChatPrefs.instance.getConsultName());
        } else if (roleType == 5) {
            imUserBean.setAvatar(ChatPrefs.instance.getDoctorAvatar());
            imUserBean.setDisplayName(ChatPrefs.instance.getDoctorName());
            imUserBean.setNickName(ChatPrefs.instance.getDoctorName());
        } else {
            imUserBean.setAvatar(member.getAvatar().getM());
            imUserBean.setDisplayName(member.getNickName());
            imUserBean.setNickName(member.getNickName());
        }
        imUserBean.setBirthday(member.getBirthday());
        imUserBean.setImUserId(member.getDisplayId());
        imUserBean.setGender(member.getSex());
        loginBean.setImUser(imUserBean);

        // Type 10000 packet carrying the LoginBean; its toString is the frame text sent below.
        PacketRequestBean<LoginBean> request = new PacketRequestBean<>(generateRequestId(), 10000, null, loginBean);

        LogUtils.Companion.getInstanceLazy().saveToLocal(
                LogUtils.Companion.getInstanceLazy().createLogItem(
                        1001,
                        null,
                        ImWebSocket.class.getSimpleName(),
                        "login_ws",
                        "393",
                        "" + new Gson().toJson(imUserBean),
                        null,
                        null
                ));

        // Listeners get onDone before the login frame is sent, not after the server answers it.
        if (listeners.size() > 0) {
            for (SocketCallback callback : listeners.values()) {
                callback.onDone();
            }
        }

        try {
            if (webSocket == null) {
                webSocket = SocketManager.getInstance().webSocket;
            }
            if (webSocket != null) {
                boolean b = webSocket.send(request.toString());
                LogUtil.e("socket--", "ws send   " + new Gson().toJson(imUserBean));
                LogUtil.e("socket--", "ws send result  " + b);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("socket--", "ws send exception  " + e);
        }
    }

    private void forceLogout() {
        // Runs from the kicked dialog's button: it calls the task manager's removeAllOutMain and
        // posts a MainAcStateEvent with 0 on the default EventBus.
        ActivityTaskManager.Companion.getInstance().removeAllOutMain();
        MainAcStateEvent acStateEvent = new MainAcStateEvent(0);
        EventBus.getDefault().post(acStateEvent);
        LogUtil.e("somao--", "temp  另一台设备登录   ");
    }

    private String generateRequestId() {
        // Hashes the creation time plus a fresh random UUID, so ids differ on each call even
        // within one instance.
        return MD5.encode(this.createdAt + UUID.randomUUID().toString());
    }

    private void showKickedDialog() {

        // Clears stored user data and privacy notice state and posts a LoginStateEvent with
        // moreInfo 1 before the dialog appears; it reaches here on the UI thread from the 10007
        // handler.
        CurrentData.getInstance().clear();
        PrivacyNoticeUtil.reset();
        LoginStateEvent event = new LoginStateEvent(1);
        event.moreInfo = 1;
        EventBus.getDefault().post(event);

        Activity act = ActivityTaskManager.Companion.getInstance().getTopActivity();
        // Shows the notice on the current top activity with only the right button, because the
        // layout's left button is hidden below.
        Dialog dialog = DialogUtils2.show(act,
                R.layout.dialog_wx_bind_layout,
                (view, dialog1) -> {
                    ((TextView) view.findViewById(R.id.txt_desc)).setText("您的账号已经在其他设备登录，本设备账号自动退出");
                    ((TextView) view.findViewById(R.id.txt_title)).setText("退出登录提示");
                    ((TextView) view.findViewById(com.zendemex.base.R.id.btn_right)).setText("确定");
                    view.findViewById(R.id.btn_left).setVisibility(View.GONE);
                    // Only this button closes the dialog, and it then calls forceLogout.
                    view.findViewById(com.zendemex.base.R.id.btn_right).setOnClickListener(v -> {
                        dialog1.dismiss();
                        forceLogout();
                    });

                }, false, false);

        // Other kinds of activity keep no reference to the dialog.
        if (act instanceof BaseActivity) {
            ((BaseActivity) act).tipDialog = dialog;
        }
    }

    //开始TCP心跳，3s检查一次
    private void startHeartbeat() {

        // Disposing any previous subscription keeps a second 10001 reply from starting a parallel
        // interval.
        if (heartbeatTask != null) {
            heartbeatTask.dispose();
        }

        //3s间隔
        heartbeatTask = io.reactivex.rxjava3.core.Observable.interval(3L, 3L, TimeUnit.SECONDS)
                .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadOffice.getInstance().middleLevel()))
                .subscribe(aLong -> {

                    // Checked before sending. With no type 1 reply, the ticks at 3, 6, 9 and 12
                    // seconds each add an entry, so the tick at 15 seconds finds 4 and reconnects
                    // instead of sending.
                    if (pendingHeartbeats.size() == 4) {
                        // 连续发送4次心跳没有回复，服务器端异常，重新建立连接
                        Log.d("socket--", "没有获取到服务端返回的心跳，删除发送心跳，重新连接socket");
                        pendingHeartbeats.clear();

                        // Marks the link unusable before cancelling, so code that reads the flag
                        // stops treating it as live.
                        Constants2.Flags.enabled = false;
                        //停止心跳
                        if (heartbeatTask != null) {
                            heartbeatTask.dispose();
                        }

                        WebSocket webSocket = this.webSocket;
                        if (webSocket != null) {
                            // cancel drops the connection at once, without a close handshake.
                            webSocket.cancel();
                        }
                        // Reconnects only while the user is logged in; otherwise the link stays
                        // down.
                        if (CurrentData.getInstance().isLogin()) {
                            SocketManager.getInstance().connectIfNotConnected();
                        }
                        return;
                    }

                    WebSocket webSocket = this.webSocket;
                    if (webSocket == null) {
                        return;
                    }

                    // A type 0 request is the heartbeat frame. The entry is added even when send
                    // returns false, so a socket that refuses frames also reaches the limit of 4.
                    PacketRequestBean request = new PacketRequestBean<>(generateRequestId(), 0, null,
                            null);
                    boolean b = webSocket.send(request.toString());
                    pendingHeartbeats.add("heartbeat");
                    LogUtil.e("socket--", "temp 发送心跳 " + "--" + b + "----size is " + pendingHeartbeats.size());
                }, Throwable::printStackTrace);

    }

    //上报设备状态
    private void reportDeviceStatus() {

        // Reports status 3 to the device report endpoint; the success callback ignores the result,
        // and the subscription is tracked in disposables.
        InternalTask apiTask = new ApiTask<>(
                "/user/device/report",
                new TypeToken<ResponseBean<Object>>() {
                }.getType());
        apiTask.addParams("status", "3");
        disposables.add(HttpTool.start(apiTask, new Response<Object>() {
            @Override
            public void onSuccess(Object data) {

            }

        }));

    }

    @Override
    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
        super.onOpen(webSocket, response);
        // Stored before sendLogin, which returns early without it; an exception while building the
        // login is caught and logged, so this callback does not throw.
        this.webSocket = webSocket;
        try {
            sendLogin();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("socket--", "onOpen  Exception ------ " + e);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        LogUtil.e("socket--", "onClosing  heartbeat ");
        // Same teardown as onClosed and onFailure: heartbeats stop, the state goes to IDLE and the
        // socket is dropped, so senders become no-ops.
        if (heartbeatTask != null) {
            heartbeatTask.dispose();
            heartbeatTask = null;
        }
        connectionState = ConnectionState.IDLE;
        this.webSocket = null;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        LogUtil.e("socket--", "onClosed  heartbeat ");
        if (heartbeatTask != null) {
            heartbeatTask.dispose();
            heartbeatTask = null;
        }
        connectionState = ConnectionState.IDLE;
        this.webSocket = null;
    }

    public void onHeartbeatReply() {
        // A CONNECTED state drops to CONNECTING and other states stay as they are; a ping goes out
        // either way.
        if (connectionState == ConnectionState.CONNECTED) {
            connectionState = ConnectionState.CONNECTING;
        }
        sendPing();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void removeListener(String tag) {
        listeners.remove(tag);
    }

    public boolean hasListener(String tag) {
        return listeners.containsKey(tag);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);

        // A frame that fails to gunzip or parse yields null and is dropped, apart from
        // parsePacket's log line.
        PacketResponseBean<JsonElement> response = parsePacket(bytes.toByteArray());

        if (response == null) {
            return;
        }

        Log.d("socket--", "msgType:" + response.getType() + "--------response---------"
                + new Gson().toJson(response));

        switch (response.getType()) {
            case 1:

                // Type 1 is the heartbeat reply: it marks the link usable, sets the manager state
                // to 2 and empties the unanswered-heartbeat queue, so the count restarts from 0.
                Constants2.Flags.enabled = true;
                SocketManager.getInstance().state = 2;
                pendingHeartbeats.clear();
                LogUtil.e("socket--", "收到服务端心跳 msgType:" + response.getType()
                        + "---- size is " + pendingHeartbeats.size());
                break;

            //登录异常，需要重新登录
            case 10005:
            case 10009:
                // Types 10005 and 10009 stop heartbeats, go to IDLE, report failure to listeners,
                // mark the link unusable with manager state 0, and then send the login again on
                // the same socket.
                if (heartbeatTask != null) {
                    heartbeatTask.dispose();
                    heartbeatTask = null;
                }
                connectionState = ConnectionState.IDLE;

                if (listeners.size() > 0) {
                    for (SocketCallback callback : listeners.values()) {
                        callback.onMessage("登录失败");
                    }
                }

                Constants2.Flags.enabled = false;
                SocketManager.getInstance().state = 0;
                //重新登录
                sendLogin();
                break;
            //被移除的消息
            case 10007:

                // Type 10007 marks the link unusable, logs and notifies listeners, then shows the
                // kicked dialog on the UI thread if an activity is on top. With no top activity,
                // the dialog and its logout steps are skipped.
                Constants2.Flags.enabled = false;
                SocketManager.getInstance().state = 0;

                LogUtils.Companion.getInstanceLazy().saveToLocal(
                        LogUtils.Companion.getInstanceLazy().createLogItem(
                                1001,
                                null,
                                ImWebSocket.class.getSimpleName(),
                                "onMessage",
                                "126",
                                "ws退出登录",
                                null,
                                null

                        ));

                if (listeners.size() > 0) {
                    for (SocketCallback callback : listeners.values()) {
                        callback.onMessage("ws退出登录");
                    }
                }

                if (ActivityTaskManager.Companion.getInstance().getTopActivity() != null) {
                    ActivityTaskManager.Companion.getInstance().getTopActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showKickedDialog();
                        }
                    });
                }
                break;

            // Type 10001 follows a successful login: listeners get 0x01, the link is marked
            // usable, and only now does the heartbeat start.
            case 10001:
                if (listeners.size() > 0) {
                    for (SocketCallback callback : listeners.values()) {
                        callback.onMessage2("0x01");
                    }
                }

                LogUtils.Companion.getInstanceLazy().saveToLocal(
                        LogUtils.Companion.getInstanceLazy().createLogItem(
                                1001,
                                null,
                                ImWebSocket.class.getSimpleName(),
                                "onMessage",
                                "126",
                                "ws连接成功",
                                null,
                                null
                        ));
                Constants2.Flags.enabled = true;
                SocketManager.getInstance().state = 2;

                startHeartbeat();
                break;

            // Type 10003 marks the link unusable and sends listeners the same 0x02 code that
            // onFailure uses.
            case 10003:
                Constants2.Flags.enabled = false;
                SocketManager.getInstance().state = 0;

                if (listeners.size() > 0) {
                    for (SocketCallback callback : listeners.values()) {
                        callback.onMessage2("0x02");
                    }
                }
                break;

            default:
                LogUtil.i(TAG, "msgType555:" + response.getType() + "    " + response.getData());
                // Every other type, including 0, goes to the dispatcher with the whole parsed
                // response.
                dispatcher.dispatch(response.getType(), response);
                break;

        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable okhttp3.Response response) {
        super.onFailure(webSocket, t, response);
        LogUtil.e("socket--", "onFailure  heartbeat ");
        // Beyond the close teardown, failure also clears the usable flag and notifies listeners
        // with 0x02; the manager's state field is left as it was.
        if (heartbeatTask != null) {
            heartbeatTask.dispose();
            heartbeatTask = null;
        }
        connectionState = ConnectionState.IDLE;
        this.webSocket = null;
        Constants2.Flags.enabled = false;
        if (listeners.size() > 0) {
            for (SocketCallback callback : listeners.values()) {
                callback.onMessage2("0x02");
            }
        }

        Log.w(TAG, "msgType:" + t);
    }

    public void switchSessionId(String sessionId) {
        // If an earlier session is present a ping goes out first, so the first call sends nothing.
        // Either way the new id is stored and the state becomes CONNECTED.
        if (this.sessionId != null) {
            sendPing();
        }

        this.sessionId = sessionId;
        this.connectionState = ConnectionState.CONNECTED;
    }

    public void notifyConnected() {
        if (listeners.size() > 0) {
            for (SocketCallback callback : listeners.values()) {
                callback.onDone();
            }
        }
    }

    private void sendMessage(String openId) {
        // Needs a socket, a session and an open id; if any of them is missing, nothing is sent.
        if (webSocket == null || sessionId == null || openId == null) {
            return;
        }

        // Type 10100 request addressed with the current session id and the given open id.
        PacketRequest request = new PacketRequest<>(generateRequestId(), 10100, sessionId,
                openId, null);

        try {
            webSocket.send(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connectWithSession(String sessionId, String openId) {
        // Behaves like switchSessionId plus a 10100 packet for openId, sent after the new id is
        // stored. The state becomes CONNECTED even when sendMessage sent nothing.
        if (this.sessionId != null) {
            sendPing();
        }
        this.sessionId = sessionId;

        sendMessage(openId);

        connectionState = ConnectionState.CONNECTED;
    }

    public void sendAck() {
        // A CONNECTED state drops to IDLE before a type 10002 frame is sent; with no socket, only
        // the state changes.
        if (connectionState == ConnectionState.CONNECTED) {
            connectionState = ConnectionState.IDLE;
        }

        WebSocket webSocket = this.webSocket;
        if (webSocket == null) {
            return;
        }

        try {
            PacketRequestBean request = new PacketRequestBean<>(generateRequestId(), 10002, null,
                    null);
            webSocket.send(request.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //通知所有的监听
    public void notifyListenersMessage(String message) {
        if (listeners.size() > 0) {
            for (SocketCallback callback : listeners.values()) {
                callback.onMessage(message);
            }
        }

    }

    private PacketResponseBean<JsonElement> parsePacket(byte[] data) {
        // The payload must be gzip-compressed UTF-8 JSON; a frame that is not gzip makes the
        // GZIPInputStream constructor throw, which lands in the catch and returns null.
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        GZIPInputStream gzip = null;
        BufferedReader reader = null;
        try {
            gzip = new GZIPInputStream(bin);
            reader = new BufferedReader(new InputStreamReader(gzip, StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();

            String line;
            // readLine strips line breaks, so a multi-line JSON body is joined without them; JSON
            // allows no raw newlines inside strings, so its meaning is unchanged.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            Type type = new TypeToken<PacketResponseBean<JsonElement>>() {
            }.getType();

            Log.d("imType", builder.toString());

            // The data field stays a raw JsonElement, so the handler for each type can convert it;
            // any parse exception returns null.
            return gson.fromJson(builder.toString(), type);
        } catch (Exception e) {
            Log.w(TAG, "msgType:" + e);
            return null;
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // others.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                bin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void addListener(String key, SocketCallback callback) {
        // The first callback stored under a key stays; a later add with the same key is ignored
        // until removeListener drops it.
        if (!listeners.containsKey(key)) {
            listeners.put(key, callback);
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

}
