// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class CloudPushService {
    private final Context context;
    private int logLevel;

    public CloudPushService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public String getDeviceId() {
        SharedPreferences prefs = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    public void register(Context context, CommonCallback callback) {
        String id = getDeviceId();
        if (logLevel > 0) Log.w("CloudPush", "no push server: device " + id + " of " + context.getPackageName() + " registered locally");
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(id));
    }
}
