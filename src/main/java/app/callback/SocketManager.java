/*
 * Keeps one OkHttp WebSocket behind a lazily created singleton, with a PacketDispatcher passed
 * into the ImWebSocket listener that receives the socket's events. connect checks network, login
 * and configuration, picks a URL and opens the socket. send and sendPacket call connect when state
 * is not connected, then hand the text to the listener. Failure callbacks reset state to idle,
 * drop the socket and call scheduleReconnect. That method waits five seconds, moves to the next
 * configured address and calls connect again.
 */
package app.callback;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dubmic.basic.http.net.ConfigConstant;
import com.dubmic.basic.view.UIToast;
import com.zendemex.base.BaseApplication;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.MyApplication;
import com.zendemex.doctor.bean.ServiceConfigBean;
import com.zendemex.doctor.utils.LogUtils;

import app.config.AppConfig;
import app.constants.Constants2;
import app.consult.prefs.LogUtil;
import com.zendemex.base.net.NetworkType;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.WebSocket;

public class SocketManager {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile SocketManager instance;

    public ServiceConfigBean serviceConfig;
    /**
     * Position in serviceConfig's address list. scheduleReconnect advances it cyclically, and
     * connect resets it to 0 when it is past the end.
     */
    public int addressIndex = 0;

    /**
     * Holds a SocketStatus value. connect returns early while it is CONNECTING or CONNECTED, so
     * every failure path must set it back to IDLE before a reconnect can open a socket.
     */
    public int state = SocketStatus.STATE_IDLE;

    public PacketDispatcher listenerHolder;
    public ImWebSocket socketListener;
    public WebSocket webSocket;

    /**
     * At most one reconnect timer is pending; scheduleReconnect disposes any earlier one first.
     */
    public Disposable reconnectDisposable;//定时器

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    public SocketManager() {
        // Built before the listener because ImWebSocket receives the dispatcher in its
        // constructor.
        listenerHolder = new PacketDispatcher();
        socketListener = new ImWebSocket(listenerHolder) {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                // Keeps the opened socket so disconnect, onClosed and onFailure can close or
                // cancel it.
                SocketManager.this.webSocket = webSocket;
                LogUtil.e("socket--", "socket  onOpen");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                // Closing is recorded as CLOSED, not IDLE, so a connect called during the close
                // handshake still passes the CONNECTING/CONNECTED guard.
                Constants2.Flags.enabled = false;
                SocketManager.this.state = SocketStatus.STATE_CLOSED;
                LogUtil.e("socket--", "socket  onClosing");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                Constants2.Flags.enabled = false;
                // Back to IDLE so a later connect can open a new socket. No reconnect is scheduled
                // after a clean close.
                SocketManager.this.state = SocketStatus.STATE_IDLE;
                if (SocketManager.this.webSocket != null) {
                    SocketManager.this.webSocket.cancel();
                    SocketManager.this.webSocket = null;
                }
                LogUtil.e("socket--", "socket  onClosed");
                LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(
                        1001, null, ImWebSocket.class.getSimpleName(), "onMessage", "126", "ws关闭", null, null));
                socketListener.notifyListenersMessage("ws关闭");
            }

            // The order matters: state becomes IDLE and the socket is cancelled before
            // scheduleReconnect. Without that, the timer's connect(1) would hit the CONNECTING
            // guard and never retry.
            @Override
            public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
                LogUtil.e("socket--", "onFailure  " + response);
                super.onFailure(webSocket, t, response);
                Constants2.Flags.enabled = false;
                SocketManager.this.state = SocketStatus.STATE_IDLE;
                if (SocketManager.this.webSocket != null) {
                    SocketManager.this.webSocket.cancel();
                    SocketManager.this.webSocket = null;
                }
                LogUtil.e("socket--", "onFailure  " + t);
                LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(
                        1001, null, ImWebSocket.class.getSimpleName(), "onMessage", "126", "ws连接失败--" + t, null, null));
                socketListener.notifyListenersMessage("ws连接失败--" + t);
                socketListener.notifyConnected();
                scheduleReconnect();
            }
        };
    }

    public PacketDispatcher getListenerHolder() {
        return this.listenerHolder;
    }

    public void connectIfNotConnected() {
        if (state != SocketStatus.STATE_CONNECTED) {
            // Status 0 only selects the "first connection" wording in the log and toast.
            connect(0);
        }
    }

    public void setServiceConfig(ServiceConfigBean serviceConfig) {
        this.serviceConfig = serviceConfig;
        // The token is updated only for a non-null config with a non-empty sid. Passing null
        // clears serviceConfig but leaves the listener's earlier token.
        if (socketListener != null && serviceConfig != null && !TextUtils.isEmpty(serviceConfig.getSid())) {
            socketListener.setToken(serviceConfig.getSid());
        }
    }

    public void heartbeat() {
        socketListener.onHeartbeatReply();
    }

    /**
     * status only picks the log and toast text: 0 is a first connection, and 1 (timer), 2 (send)
     * and 3 (sendPacket) count as reconnects. The network and login checks come first, so nothing
     * is opened offline or logged out.
     */
    private void connect(int status) {

        if (NetworkType.getNetworkType(MyApplication.getAppInstance()) == 0) {
            LogUtil.e("socket--", "没有网络不尝试重连");
            return;
        }
        if (!CurrentData.getInstance().isLogin()) {
            if (!"https://".equals(ConfigConstant.SCHEME)) {
                UIToast.show(BaseApplication.instance, "未登录");

            }
            return;
        }
        if (!"https://".equals(ConfigConstant.SCHEME)) {
            // connect can run on the timer's RxJava computation thread, so the toast is posted to
            // the main thread.
            new io.reactivex.rxjava3.disposables.CompositeDisposable().add(Observable.just(0).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(integer -> {
                UIToast.show(BaseApplication.instance, status == 0 ? "第一次链接socket" : "重连socket");
            }, Throwable::printStackTrace));
        }

        LogUtil.e("socket--", status == 0 ? "第一次链接socket" : "重连socket");

        if (state == SocketStatus.STATE_CONNECTING || state == SocketStatus.STATE_CONNECTED) {
            return;
        }
        if ((serviceConfig == null || serviceConfig.getAddress() == null || serviceConfig.getAddress().isEmpty())
                && (ConfigConstant.SCHEME.equals("http://") || ConfigConstant.SCHEME.equals("http://dev-"))
                && CurrentData.remoteConfig().get().getSetting() == null) {
            scheduleReconnect(); // no remote config yet: its websocket address comes with it
            return;
        }
        // Set before the socket is built, so a second connect during the handshake returns at the
        // guard above.
        state = SocketStatus.STATE_CONNECTING;
        String ImUrl;
        if (serviceConfig != null && serviceConfig.getAddress() != null && serviceConfig.getAddress().size() > 0) {
            if (addressIndex >= serviceConfig.getAddress().size()) {
                addressIndex = 0;
            }
            ImUrl = serviceConfig.getAddress().get(addressIndex);
            LogUtil.e("socket--", "ImUrl   " + ImUrl);
        } else if (ConfigConstant.SCHEME.equals("http://")) {
            ImUrl = CurrentData.remoteConfig().get().getSetting().getWebsocket();
            LogUtil.e("socket--", "ImUrl  11  " + ImUrl);
        } else if (ConfigConstant.SCHEME.equals("http://dev-")) {
            ImUrl = CurrentData.remoteConfig().get().getSetting().getWebsocket();
            LogUtil.e("socket--", "ImUrl  11  " + ImUrl);
        } else {
            ImUrl = AppConfig.AppState.getChatSocketUrl();
            LogUtil.e("socket--", "ImUrl  11  " + ImUrl);
        }

        // A new client is built on every attempt, pinging every 5 seconds and with OkHttp's own
        // retry off, so retries come only from scheduleReconnect.
        OkHttpClient client = new OkHttpClient.Builder()

                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        // Cancels any earlier socket so only one stays live.
        if (webSocket != null) {
            webSocket.cancel();
        }

        // newWebSocket returns at once and the handshake finishes later in onOpen or onFailure.
        // The listener is then paused and registered with ImSocketHolder.
        webSocket = client.newWebSocket(WsRequestHolder.getInstance(ImUrl, socketListener).getRequest(), socketListener);
        socketListener.setPaused(true);
        ImSocketHolder.getInstance().setSocket(socketListener);
    }

    public void send(String text) {
        if (state != SocketStatus.STATE_CONNECTED) {
            connect(2);
        }
        // connect only starts an asynchronous handshake, so the text reaches the listener right
        // away, whether or not the socket is open yet.
        socketListener.switchSessionId(text);
    }

    public void sendPacket(String text, String conversationId) {
        if (state != SocketStatus.STATE_CONNECTED) {
            connect(3);
        }
        socketListener.connectWithSession(text, conversationId);
    }

    public void disconnect() {
        socketListener.sendAck();
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code. state is reset later, in onClosed.
            webSocket.close(1000, "");
        }
    }

    private void scheduleReconnect() {
        LogUtil.e("socket--", "重连方法  重连socket");
        LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy().createLogItem(
                1001, null, ImWebSocket.class.getSimpleName(), "onMessage", "126", "重连socket", null, null));

        // Disposes any pending timer so repeated failures leave one reconnect, not several.
        if (reconnectDisposable != null && !reconnectDisposable.isDisposed()) {
            reconnectDisposable.dispose();
        }

        reconnectDisposable = Observable.timer(5, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                // Cycles through the address list: with 3 addresses, index 0 goes to 1, 1 to 2,
                // and 2 back to 0. With no list, the index is left alone.
                if (serviceConfig != null && serviceConfig.getAddress() != null && serviceConfig.getAddress().size() > 0) {
                    if (addressIndex < serviceConfig.getAddress().size() - 1) {
                        addressIndex++;
                    } else {
                        addressIndex = 0;
                    }
                }
                connect(1);
            }
        }, Throwable::printStackTrace);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SocketStatus {
        int STATE_IDLE = 0;
        int STATE_CONNECTING = 1;
        int STATE_CONNECTED = 2;
        int STATE_CLOSED = 3;
    }

}
