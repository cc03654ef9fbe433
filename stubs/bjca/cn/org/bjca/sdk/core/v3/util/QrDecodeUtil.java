// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.v3.util;

import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;

import com.google.gson.Gson;

public class QrDecodeUtil {
    public interface IQrDecode {
        void success(QrContentBean bean);

        void fail(NetBean netBean);
    }

    public static void a(String qrText, IQrDecode listener) {
        QrContentBean bean = null;
        try {
            bean = new Gson().fromJson(qrText, QrContentBean.class);
        } catch (RuntimeException ignored) {
        }
        if (bean == null || TextUtils.isEmpty(bean.getScene())) {
            listener.fail(new NetBean("2002", ErrorHint.QRCODE_FORMAT));
        } else {
            listener.success(bean);
        }
    }
}
