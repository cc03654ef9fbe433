// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
// A certificate is on the device only when a test's own call puts one there (setTestCertificate); with it, user info, the stamp and signing answer.
package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.bean.UserBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.values.EnvType;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class BJCASDK {
    private static final BJCASDK INSTANCE = new BJCASDK();
    private static final String MISSING_INPUT = "1001";
    private static final String NO_SERVICE = "1003";
    private static final String NO_CERT = "1004";

    private final Handler main = new Handler(Looper.getMainLooper());
    private EnvType env = EnvType.PUBLIC;
    private DataBean cert;

    /** Puts a certificate of openId on this device that is due for renewal in certUpdateTipDay days; a null openId takes it away. */
    public static void setTestCertificate(String openId, int certUpdateTipDay) {
        DataBean cert = null;
        if (openId != null) {
            cert = new DataBean();
            cert.openId = openId;
            cert.hasCert = true;
            cert.setCertUpdateTipDay(certUpdateTipDay);
        }
        INSTANCE.cert = cert;
    }

    public static BJCASDK getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the environment, which appears in certDown's failure message; unlike the SDK,
     * no server address is set or contacted.
     */
    public void setServerUrl(EnvType env) {
        this.env = env;
    }

    public boolean existsCert(Context context) {
        device(context);
        return cert != null;
    }

    public String getStampPic(Context context) {
        device(context);
        return cert == null || cert.stampPic == null ? "" : cert.stampPic;
    }

    /**
     * Unlike the SDK, never downloads a certificate: the answer is status 1001 for a missing
     * clientId or phone, otherwise 1003, and cert stays as setTestCertificate left it.
     */
    public void certDown(Context context, String clientId, String phone, YWXListener listener) {
        if (missing(context, clientId, listener)) return;
        if (TextUtils.isEmpty(phone)) {
            answer(listener, MISSING_INPUT, "缺少手机号，无法下载证书");
        } else {
            answer(listener, NO_SERVICE, "证书服务（" + env + "）不可用，无法为 " + phone + " 下载证书");
        }
    }

    public void getUserInfo(Context context, String clientId, YWXListener listener) {
        if (missing(context, clientId, listener)) return;
        if (cert == null) {
            noCert(listener, clientId);
            return;
        }
        cert.deviceId = NetHeaderManager.getStance().getNetHeaderMap().get("deviceId");
        NetBean net = new NetBean("0", "");
        net.setData(cert);
        String json = new UserBean().setValues(net).toJson();
        main.post(() -> listener.callback(json));
    }

    /**
     * Answers success whenever a test certificate is present, as signForSignAuto does, without
     * asking any service about auto-signing.
     */
    public void signAutoInfo(Context context, String clientId, YWXListener listener) {
        if (!missing(context, clientId, listener)) withCert(listener, clientId, "自动签名已开通");
    }

    public void signForSignAuto(Context context, String clientId, String sysTag, YWXListener listener) {
        if (!missing(context, clientId, listener)) withCert(listener, clientId, "自动签名已开通");
    }

    /** Stands for the SDK's drawing page: the stamp drawn is a plain red ring, kept with the certificate. */
    public void drawStamp(Activity activity, String clientId, YWXListener listener) {
        if (missing(activity, clientId, listener) || cert == null) {
            if (cert == null) noCert(listener, clientId);
            return;
        }
        Bitmap stamp = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        new Canvas(stamp).drawCircle(60, 60, 50, paint);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        stamp.compress(Bitmap.CompressFormat.PNG, 100, png);
        cert.stampPic = Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
        answer(listener, "0", "签章已设置");
    }

    private void withCert(YWXListener listener, String clientId, String message) {
        if (cert == null) noCert(listener, clientId);
        else answer(listener, "0", message);
    }

    private boolean missing(Context context, String clientId, YWXListener listener) {
        device(context);
        if (!TextUtils.isEmpty(clientId)) return false;
        answer(listener, MISSING_INPUT, "缺少 clientId");
        return true;
    }

    private void noCert(YWXListener listener, String clientId) {
        answer(listener, NO_CERT, "本设备没有 " + clientId + " 的证书");
    }

    private void answer(YWXListener listener, String status, String message) {
        String json = new ResultBean(status, message).toJson();
        main.post(() -> listener.callback(json));
    }

    private static void device(Context context) {
        Map<String, String> headers = NetHeaderManager.getStance().getNetHeaderMap();
        if (context != null && !headers.containsKey("deviceId")) {
            headers.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }
}
