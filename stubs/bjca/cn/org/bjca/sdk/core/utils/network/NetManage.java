// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.utils.network;

import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetManage {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(String url, Map<String, String> params, INet listener) {
        Request request;
        try {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) body.add(e.getKey(), e.getValue());
            }
            Request.Builder builder = new Request.Builder().url(url).post(body.build());
            for (Map.Entry<String, String> h : NetHeaderManager.getStance().getNetHeaderMap().entrySet()) {
                if (h.getValue() != null) builder.header(h.getKey(), h.getValue());
            }
            request = builder.build();
        } catch (RuntimeException e) {
            deliver(listener, new NetBean("-1", "Bad request to " + url + ": " + e.getMessage()));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, new NetBean("-1", "Request to " + url + " failed: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                NetBean bean;
                try {
                    String text = response.body() == null ? "" : response.body().string();
                    bean = response.isSuccessful() ? new Gson().fromJson(text, NetBean.class) : null;
                    if (bean == null || bean.getStatus() == null) {
                        bean = new NetBean("-1", "HTTP " + response.code() + " from " + url);
                    }
                } catch (Exception e) {
                    bean = new NetBean("-1", "Unreadable reply from " + url + ": " + e.getMessage());
                } finally {
                    response.close();
                }
                deliver(listener, bean);
            }
        });
    }

    private static void deliver(INet listener, NetBean bean) {
        MAIN.post(() -> listener.callback(bean));
    }
}
