/*
 * Builds the gateway headers for a task. Params with non-blank values are trimmed into rows and
 * passed to HttpEncryptor along with the gateway version, a millisecond timestamp and the device
 * JSON. The signer's key, trace, signature and p value become headers, next to client, package, OS
 * and session fields.
 */
package com.dubmic.basic.http.internal;

import android.os.Build;

import com.dubmic.basic.AppBuildConfig;
import com.dubmic.basic.HttpEncryptor;
import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.http.NameValuePair;
import com.dubmic.basic.http.net.ConfigConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The signed headers of a task's request: client, gateway version, time, package, signature, device and session. */
public class InternalHeader {
    public List<NameValuePair> getHeaders(InternalTask<?> task) {
        List<NameValuePair> params = new ArrayList<>();
        // Params whose value is null or only whitespace take no part in signing.
        for (NameValuePair p : task.getParams()) {
            if (p.getValue() != null && !p.getValue().trim().isEmpty()) params.add(p);
        }
        String[][] values = new String[params.size()][];
        // Each row is {name, trimmed value}, kept in the params' insertion order.
        for (int i = 0; i < values.length; i++) values[i] = new String[]{params.get(i).getName(), params.get(i).getValue().trim()};
        // The same stamp goes into both the signature and the rt header, so the two always match.
        String stamp = String.valueOf(System.currentTimeMillis());
        HttpEncryptor sign = new HttpEncryptor().encrypt(ConfigConstant.GATEWAY_VERSION, stamp, DeviceBean.getInstance().toString(), null, values);
        List<NameValuePair> headers = new ArrayList<>();
        // If signing fails, the list is empty and the request goes out with no gateway headers at
        // all.
        if (sign.getCode() != HttpEncryptor.SUCCESS) return headers;
        headers.add(new NameValuePair("User-Agent", String.format(Locale.CHINA, "SNSNDK-HTTP/%s (%s; Android %s;%s;)",
                AppBuildConfig.API_VERSION_NAME, Build.MODEL, Build.VERSION.RELEASE, AppBuildConfig.APP_IDENTITY)));
        headers.add(new NameValuePair("rv", ConfigConstant.GATEWAY_VERSION));
        headers.add(new NameValuePair("rt", stamp));
        headers.add(new NameValuePair("pk", ConfigConstant.PACKAGE_NAME));
        headers.add(new NameValuePair("si", sign.getKey()));
        headers.add(new NameValuePair("ti", sign.getTrace()));
        headers.add(new NameValuePair("sk", sign.getSignature()));
        headers.add(new NameValuePair("ov", String.valueOf(Build.VERSION.SDK_INT)));
        // Sid is fixed for the process, so every request in one run sends the same value.
        headers.add(new NameValuePair("sid", Sid.getSid()));
        headers.add(new NameValuePair("p", sign.getP()));
        return headers;
    }
}
