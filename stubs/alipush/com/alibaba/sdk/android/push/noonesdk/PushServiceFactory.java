// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;
    private static Context app;

    public static synchronized void init(Context context) {
        // another application object (a new process; under the test host, each test's) registers with its own preferences
        if (service == null || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            service = new CloudPushService(context);
        }
    }

    public static synchronized CloudPushService getCloudPushService() {
        if (service == null) throw new IllegalStateException("PushServiceFactory.init was not called");
        return service;
    }
}
