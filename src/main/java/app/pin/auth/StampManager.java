package app.pin.auth;

import android.text.TextUtils;

import cn.org.bjca.sdk.core.kit.BJCASDK;

/** Whether the user's personal stamp is kept on this device by the e-sign SDK. */
public class StampManager {
    private static final StampManager INSTANCE = new StampManager();

    public static StampManager getInstance() {
        return INSTANCE;
    }

    public boolean hasStamp() {
        return !TextUtils.isEmpty(BJCASDK.getInstance().getStampPic(null));
    }
}
