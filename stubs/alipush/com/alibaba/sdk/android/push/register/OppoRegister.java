// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static boolean register(Context context, String appKey, String appSecret) {
        Log.w("CloudPush", "no OPPO push channel for app key " + appKey);
        return false;
    }
}
