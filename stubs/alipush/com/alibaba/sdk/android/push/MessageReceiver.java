// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class MessageReceiver extends BroadcastReceiver implements PushMessages {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessages.dispatch(this, context, intent);
    }
}
