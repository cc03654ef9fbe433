// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.Map;

public class BJCASDK {
    private static final BJCASDK INSTANCE = new BJCASDK();
    private static final String MISSING_INPUT = "1001";
    private static final String NO_SERVICE = "1003";
    private static final String NO_CERT = "1004";

    private final Handler main = new Handler(Looper.getMainLooper());
    private EnvType env = EnvType.PUBLIC;

    public static BJCASDK getInstance() {
        return INSTANCE;
    }

    public void setServerUrl(EnvType env) {
        this.env = env;
    }

    public boolean existsCert(Context context) {
        device(context);
        return false;
    }

    public String getStampPic(Context context) {
        device(context);
        return "";
    }

    public void certDown(Context context, String clientId, String phone, YWXListener listener) {
        if (missing(context, clientId, listener)) return;
        if (TextUtils.isEmpty(phone)) {
            answer(listener, MISSING_INPUT, "缺少手机号，无法下载证书");
        } else {
            answer(listener, NO_SERVICE, "证书服务（" + env + "）不可用，无法为 " + phone + " 下载证书");
        }
    }

    public void getUserInfo(Context context, String clientId, YWXListener listener) {
        if (!missing(context, clientId, listener)) noCert(listener, clientId);
    }

    public void signAutoInfo(Context context, String clientId, YWXListener listener) {
        if (!missing(context, clientId, listener)) noCert(listener, clientId);
    }

    public void signForSignAuto(Context context, String clientId, String sysTag, YWXListener listener) {
        if (!missing(context, clientId, listener)) noCert(listener, clientId);
    }

    public void drawStamp(Activity activity, String clientId, YWXListener listener) {
        if (!missing(activity, clientId, listener)) noCert(listener, clientId);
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
