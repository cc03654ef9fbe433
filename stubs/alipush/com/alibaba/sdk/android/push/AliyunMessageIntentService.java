// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Intent;

public abstract class AliyunMessageIntentService extends IntentService implements PushMessages {
    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PushMessages.dispatch(this, this, intent);
    }
}
