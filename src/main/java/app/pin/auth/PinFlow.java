/*
 * Picks how a signer supplies the PIN: a stored password-free PIN, fingerprint, face or a PIN
 * dialog. It checks newly entered PINs with the server and keeps accepted ones in PrefStore,
 * either for fingerprint signing or for time-limited password-free signing. Dialogs and biometric
 * callbacks post 8101 with the PIN to a Handler, and PinResultHandler sends it through
 * encryptAndPost. The server reply goes to the static activeHandler and ends in storage plus a
 * listener callback. activeHandler is shared by every flow, so starting a new flow redirects
 * replies to it.
 */
package app.pin.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.core.config.ServerConfig;
import app.pin.biometric.FaceAuth;
import app.pin.biometric.FingerprintAuth;
import app.pin.dialog.PinInputDialog;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.IFingerprint;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.utils.Logs;
import cn.org.bjca.sdk.core.utils.face.IFace;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PinFlow {

    private static Context appContext;
    private static PinResultHandler activeHandler;

    public static Context setContext(Context context) {
        appContext = context;
        return context;
    }

    // The PIN is stored as given; no transformation is applied.
    public static String passThrough(String value) {
        return value;
    }

    /**
     * Only the fingerprint PIN is written through here; savePinWithout writes through savePref
     * directly.
     */
    private static void store(String key, String pin) {
        PrefStore.put(key, (Object) passThrough(pin));
    }

    /**
     * Only the RSA-encrypted PIN goes in the body. On acceptance the plain PIN comes back under
     * successCode so it can be stored; otherwise 8108 carries the NetBean so its status and
     * message reach the listener.
     */
    public static void encryptAndPost(String requestData, String pin, int successCode) {
        String url = ServerConfig.getInstance().getPinVerifyUrl();
        Map<String, String> params = new HashMap<>();
        params.put("pin", encryptPin(pin));
        NetManage.post(url, params, new INet() {
            @Override
            public void callback(NetBean netBean) {
                // activeHandler is read when the reply arrives, not when the request is sent, so a
                // flow started in between receives this reply.
                Message message = getActiveHandler().obtainMessage();
                if (netBean.check()) {
                    message.what = successCode;
                    message.obj = pin;
                } else {
                    message.what = 8108;
                    message.obj = netBean;
                }
                getActiveHandler().sendMessage(message);
            }
        });
    }

    private static String getPinFor(String key) {
        return PrefStore.getString(key);
    }

    private static long getLongFor(String key) {
        return PrefStore.getLong(key);
    }

    private static void removePref(String key) {
        PrefStore.remove(key);
    }

    private static void savePref(String key, Object value) {
        PrefStore.put(key, value);
    }

    // Clears the stored PIN for password-free signing once its keep time has passed.
    public static boolean checkExpiry() {
        long diff;
        try {
            long keepTime = getLongFor("pinForWithoutDays");
            Date now = new Date();
            diff = keepTime - now.getTime();
            String logMsg = "pinValid \tcurTime=" + now + "\tkeepTime=" + keepTime + "\tintervalMilli=" + diff;
        } catch (Exception e) {
            Logs.e("pinValid", e);
            return false;
        }
        if (diff > 0) {
            return true;
        }
        removePref("pinForWithoutDays");
        removePref("pinForWithout");
        return false;
    }

    /**
     * Removes the same key pair that checkExpiry drops on expiry.
     */
    public static void clearPinWithout(Context context) {
        removePref("pinForWithout");
        removePref("pinForWithoutDays");
    }

    public static void notifyCode(Handler h, int code) {
        Message msg = h.obtainMessage();
        msg.what = code;
        h.sendMessage(msg);
    }

    /**
     * Always posts 8101, the code PinResultHandler treats as a freshly entered PIN.
     */
    public static void notifyObject(Handler h, String payload) {
        Message msg = h.obtainMessage();
        msg.what = 8101;
        msg.obj = payload;
        h.sendMessage(msg);
    }

    /**
     * Returns whether face auth was available; when it is not, the PIN dialog opens instead. A
     * face success sends the stored fingerprint PIN, not a newly entered one.
     */
    public static boolean triggerFaceFlow(Context ctx, Handler handler) {
        boolean ok = FaceAuth.isAvailable(ctx);
        if (ok) {
            FaceAuth.authenticate(ctx, new IFace() {
                @Override
                public void success() {
                    notifyObject(handler, loadFingerprintPin());
                }

                @Override
                public void cancel() {
                    notifyCode(handler, 8103);
                }

                @Override
                public void usePin() {
                    showPinDialog(ctx, handler);
                }
            });
        } else {
            showPinDialog(ctx, handler);
        }
        return ok;
    }

    /**
     * FaceAuth.release runs before the dialog opens, including on the usePin route taken from
     * inside a face prompt.
     */
    public static void showPinDialog(Context ctx, Handler handler) {
        FaceAuth.release();
        PinInputDialog dialog = new PinInputDialog(ctx, handler);
        LogUpload.uploadForJXET("扫描二维码::pin码窗口弹出12");
        dialog.showDialog();
    }

    /**
     * Reports on exactly when a non-empty fingerprint PIN is stored; the hardware is not checked
     * here.
     */
    public static FingerSignState getFingerSignState() {
        if (isFingerprintEnabled()) {
            return FingerSignState.on;
        }
        return FingerSignState.off;
    }

    public static boolean isFingerprintEnabled() {
        return !TextUtils.isEmpty(loadFingerprintPin());
    }

    /**
     * A request matching the current state returns 1011 if fingerprint signing is already on and
     * 1012 if it is already off. Turning off only deletes the stored PIN. Turning on needs
     * fingerprint hardware, then opens the dialog with a handler whose keepDays stays -1, so a
     * server-accepted PIN is stored for fingerprint through 8106.
     */
    public static void switchFingerSign(Context ctx, FingerSignState state, YWXListener ywxListener) {
        if (getFingerSignState() == state) {
            if (state == FingerSignState.on) {
                ywxListener.callback(new ResultBean("1011", "指纹签名已经开启，请勿重复操作").toJson());
            } else {
                ywxListener.callback(new ResultBean("1012", "指纹签名已经关闭，请勿重复操作").toJson());
            }
            return;
        }
        if (state == FingerSignState.off) {
            removePref("pinForFingerprint");
            ywxListener.callback(new ResultBean("0", ErrorHint.SUCCESS).toJson());
            return;
        }
        if (!FingerprintAuth.isAvailable(ctx)) {
            ywxListener.callback(new ResultBean("1012", "此设备不支持指纹").toJson());
            return;
        }
        activeHandler = new PinResultHandler(ywxListener);
        PinInputDialog dialog = new PinInputDialog(ctx, activeHandler);
        dialog.showDialog();
    }

    /**
     * Two separate handlers are built with the same arguments. The dialog posts 8101 to the second
     * one, while encryptAndPost delivers the server reply to activeHandler, which stores the PIN
     * and calls the listener.
     */
    public static void startPinScan(Context ctx, String requestData, int keepDays, YWXListener ywxListener) {
        activeHandler = new PinResultHandler(ywxListener, requestData, keepDays);
        PinResultHandler handler = new PinResultHandler(ywxListener, requestData, keepDays);
        PinInputDialog dialog = new PinInputDialog(ctx, handler);
        dialog.showDialog();
    }

    /**
     * Order of preference: an unexpired password-free PIN is sent with no prompt. If no
     * fingerprint PIN is stored, the dialog opens. Otherwise fingerprint is tried if the device
     * has it, then face, then the dialog.
     */
    public static void startSignAuth(Context ctx, Handler handler) {
        // isPinWithoutValid also deletes the password-free keys once they have expired.
        if (isPinWithoutValid()) {
            LogUpload.uploadForJXET("扫描二维码::免密签名：");
            String plainPin = loadPinWithout();
            notifyObject(handler, plainPin);
            return;
        }
        if (!isFingerprintEnabled()) {
            LogUpload.uploadForJXET("扫描二维码::pin码窗口");
            showPinDialog(ctx, handler);
            return;
        }
        if (FingerprintAuth.isAvailable(ctx)) {
            FingerprintAuth.authenticate(ctx, new IFingerprint() {
                @Override
                public void success() {
                    notifyObject(handler, getFingerprintPin());
                }

                @Override
                public void cancel() {
                    notifyCode(handler, 8103);
                }

                @Override
                public void disable() {
                    showPinDialog(ctx, handler);
                }

                @Override
                public void failure(int type, String reason) {
                    String logMsg = "failure errMsgId= " + type + "\t reason = " + reason;
                    // Types 10 and 5 are answered like a cancel, 11 moves on to face auth, 90001
                    // posts nothing, and any other type opens the PIN dialog.
                    if (type == 10 || type == 5) {
                        notifyCode(handler, 8103);
                    } else if (type == 11) {
                        triggerFaceFlow(ctx, handler);
                    } else if (type == 90001) {
                        return;
                    } else {
                        setContext(ctx);
                        PinFlow.showPinDialog(ctx, handler);
                    }
                }
            });
            return;
        }
        if (FaceAuth.isAvailable(ctx)) {
            triggerFaceFlow(ctx, handler);
        } else {
            showPinDialog(ctx, handler);
        }
    }

    /**
     * Uses the no-arg Handler constructor, so it binds to the Looper of the thread that creates
     * it, which must have one. Messages and listener callbacks are handled on that thread.
     */
    public static class PinResultHandler extends Handler {
        private WeakReference listenerRef;
        private YWXListener listener;
        private String requestData;
        /**
         * Any value <= 0, including this default, routes an accepted PIN to fingerprint storage.
         */
        private int keepDays = -1;

        public PinResultHandler(YWXListener ywxListener) {
            listenerRef = new WeakReference<>(ywxListener);
            listener = ywxListener;
        }

        public PinResultHandler(YWXListener ywxListener, String requestData, int keepDays) {
            listenerRef = new WeakReference<>(ywxListener);
            listener = ywxListener;
            this.requestData = requestData;
            this.keepDays = keepDays;
        }

        public void sendResult(String status, String message) {
            if (listener == null) {
                return;
            }
            ResultBean resultBean = new ResultBean(status, message);
            listener.callback(resultBean.toJson());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 8101:
                    String pin = String.valueOf(msg.obj);

                    // Without keep days the PIN is stored for fingerprint signing, otherwise for password-free signing.
                    int successCode = keepDays <= 0 ? 8106 : 8107;
                    // Example: startPinScan with keepDays 7 posts with 8107, so the accepted PIN
                    // is kept until now plus 7 days. The one-argument constructor leaves -1, which
                    // gives 8106.
                    postPinAuth(requestData, pin, successCode);
                    break;
                case 8106:
                    storeFingerprintPin(String.valueOf(msg.obj));
                    sendResult("0", "操作成功");
                    break;
                case 8107:
                    rememberPin(String.valueOf(msg.obj), keepDays);
                    sendResult("0", "操作成功");
                    break;
                case 8102:
                    sendResult("3000", "用户取消");
                    break;
                // Posted by encryptAndPost when the server rejects the PIN.
                case 8108:
                    NetBean netBean = (NetBean) msg.obj;
                    sendResult(netBean.getStatus(), netBean.getMessage());
                    break;
                case 8109:
                    NetBean netBean1 = (NetBean) msg.obj;
                    sendNetResult(netBean1);
                    break;
            }
        }

        /**
         * The data is dropped before serializing, so only status and message reach the listener.
         */
        public void sendNetResult(NetBean netBean1) {
            netBean1.setData(null);
            listener.callback(netBean1.toJson());
        }
    }

    private static void postPinAuth(String requestData, String pin, int successCode) {
        encryptAndPost(requestData, pin, successCode);
    }

    public static String encryptPin(String plain) {
        return PinEncryptor.getInstance().encrypt(plain);
    }

    /**
     * days is widened to long before multiplying, so large counts cannot overflow int: 7 days
     * gives 604,800,000 ms. keepUntil is the absolute time that checkExpiry compares now against.
     */
    public static void savePinWithout(String pin, int days) {
        String encrypted = passThrough(pin);
        long now = new Date().getTime();
        long interval = days * 24L * 60L * 60L * 1000L;
        long keepUntil = now + interval;
        String logMsg = "keepDay=" + days + "\tkeep=" + interval + "\tkeepTime=" + keepUntil;
        savePref("pinForWithout", encrypted);
        savePref("pinForWithoutDays", keepUntil);
    }

    private static void rememberPin(String pin, int days) {
        savePinWithout(pin, days);
    }

    public static void saveFingerprintPin(String pin) {
        store("pinForFingerprint", pin);
    }

    private static void storeFingerprintPin(String pin) {
        saveFingerprintPin(pin);
    }

    /**
     * An empty PIN short-circuits before checkExpiry, so expiry cleanup runs only when a PIN is
     * stored.
     */
    public static boolean isPinWithoutValid() {
        String pin = loadPinWithout();
        if (TextUtils.isEmpty(pin)) {
            return false;
        }
        return checkExpiry();
    }

    public static String loadPinWithout() {
        return getPinFor("pinForWithout");
    }

    public static String loadFingerprintPin() {
        return getPinFor("pinForFingerprint");
    }

    private static String getFingerprintPin() {
        return loadFingerprintPin();
    }

    private static Handler getActiveHandler() {
        return activeHandler;
    }
}
