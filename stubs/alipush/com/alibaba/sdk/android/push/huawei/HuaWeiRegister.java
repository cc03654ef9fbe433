// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static boolean register(Application application) {
        Log.w("CloudPush", "no Huawei push channel for " + application.getPackageName());
        return false;
    }
}
