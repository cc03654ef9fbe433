// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

interface PushMessages {
    void onMessage(Context context, CPushMessage message);

    void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    void onNotificationOpened(Context context, String title, String summary, String extraMap);

    void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                     int openType, String openActivity, String openUrl);

    void onNotificationRemoved(Context context, String messageId);

    /**
     * The real SDK's receivers get these calls from its push service; in this stub the callback is
     * chosen only by the intent's "type" extra, and a null intent or any other type reaches no
     * callback.
     */
    static void dispatch(PushMessages target, Context context, Intent intent) {
        if (intent == null) return;
        String type = intent.getStringExtra("type");
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        if ("message".equals(type)) {
            target.onMessage(context, new CPushMessage(title, intent.getStringExtra("content")));
        } else if ("notification".equals(type)) {
            target.onNotification(context, title, summary, toMap(extra));
        } else if ("opened".equals(type)) {
            target.onNotificationOpened(context, title, summary, extra);
        } else if ("clickedWithNoAction".equals(type)) {
            target.onNotificationClickedWithNoAction(context, title, summary, extra);
        } else if ("receivedInApp".equals(type)) {
            target.onNotificationReceivedInApp(context, title, summary, toMap(extra), intent.getIntExtra("openType", 0),
                    intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
        } else if ("removed".equals(type)) {
            target.onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    static Map<String, String> toMap(String json) {
        if (json == null || json.isEmpty()) return null;
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }
}
