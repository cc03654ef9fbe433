// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.inner.values;

public final class ErrorHint {
    public static final String SUCCESS = "操作成功";
    public static final String USER_CANCEL = "用户取消";
    public static final String USER_DIFFERENT = "二维码用户与当前用户不一致";
    public static final String QRCODE_FORMAT = "二维码格式错误";
}
