/*
 * Checks a QR code's unique id with the server and, when the server accepts it, signs that single
 * id. postUniqueId posts the id, the timestamp and the current user's display id. checkAndSign
 * wraps that call: acceptance leads to QrActions.signByUniqueIds, and a rejection goes straight to
 * the listener as the server's NetBean JSON.
 */
package app.pin.auth;

import android.content.Context;

import app.core.config.ServerConfig;
import com.zendemex.base.dao.CurrentData;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrAuthApi {
    public static void postUniqueId(String uniqueId, String timestamp, final INet iNet) {
        String url = ServerConfig.getInstance().getUniqueIdCheckUrl();
        Map<String, String> params = new HashMap<>();
        params.put("uniqueId", uniqueId);
        params.put("timestamp", timestamp);
        params.put("userId", CurrentData.user().getDisplayId());
        NetManage.post(url, params, iNet);
    }

    public static void checkAndSign(final Context context, final String qrContent, final String appId, final String uniqueId,
                                    final String timestamp, final YWXListener listener) {
        postUniqueId(uniqueId, timestamp, new INet() {
            @Override
            public void callback(NetBean netBean) {
                if(netBean.check()){
                    // signByUniqueIds takes a list, so the single id becomes a one-element list.
                    List<String> uniqueIds = new ArrayList<>();
                    uniqueIds.add(uniqueId);
                    QrActions.signByUniqueIds(context, qrContent,
                            appId, uniqueIds, listener);
                }else{
                    listener.callback(netBean.toJson());
                }
            }
        });
    }
}
