/*
 * Turns an IM packet into a system notification. showNotification reads fromId and businessId from
 * the packet data, nickname and avatar from its userBean, and the text from extBean content or
 * summary. It then posts the notification on channel "2", creating that channel first on API 26+.
 * A tap sends a broadcast to the receiver class with those values and the notification id, which
 * cancelNotification takes to remove it. One lazily made instance keeps the id counter, and the
 * two static checks tell whether notifications overall, or one channel, are on.
 */
package com.zendemex.doctor.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendemex.base.BaseApplication;
import com.zendemex.doctor.im.PacketResponseBean;

/** System notifications for IM messages (channel "2"); a tap goes to ClickMsgReceiver. */
public class NotificationUtil {
    public static final String CHANNEL_IM = "2";
    private static final String RECEIVER = "com.zendemex.doctor.audio.play.ClickMsgReceiver";
    private static final String ACTION_CLICK_MSG = "com.zendemex.health.CLICK_MSG_ACTIONS";
    private static NotificationUtil instance;
    /**
     * Each notification takes the next id (1, 2, 3…), used both for notify and as the
     * PendingIntent request code, so each tap keeps its own extras.
     */
    private int nextId = 1;

    public static synchronized NotificationUtil getInstance() {
        if (instance == null) instance = new NotificationUtil();
        return instance;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isChannelEnabled(Context context, String channelId) {
        // Channels exist only from API 26, so older systems count as enabled.
        if (Build.VERSION.SDK_INT < 26) return true;
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
        // A channel not created yet counts as enabled.
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    public void showNotification(PacketResponseBean<JsonElement> bean) {
        Context context = BaseApplication.instance;
        // Returns silently without an app context or when the data is not a JSON object.
        if (context == null || bean == null || bean.data == null || !bean.data.isJsonObject()) return;
        JsonObject data = bean.data.getAsJsonObject();
        // A missing or non-object userBean or extBean becomes an empty object, so text() yields ""
        // for its keys.
        JsonObject user = data.has("userBean") && data.get("userBean").isJsonObject() ? data.getAsJsonObject("userBean") : new JsonObject();
        JsonObject ext = data.has("extBean") && data.get("extBean").isJsonObject() ? data.getAsJsonObject("extBean") : new JsonObject();
        String text = text(ext, "content");
        if (TextUtils.isEmpty(text)) text = text(ext, "summary");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_IM) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_IM, "IM", NotificationManager.IMPORTANCE_HIGH));
        }
        int id = nextId++;
        Intent intent = new Intent(ACTION_CLICK_MSG).setComponent(new ComponentName(context, RECEIVER))
                .putExtra("msgid", id)
                .putExtra("messageType", bean.type)
                .putExtra("targetId", text(data, "fromId"))
                .putExtra("nickName", text(user, "nickname"))
                .putExtra("cover", text(user, "avatar"))
                .putExtra("businessId", text(data, "businessId"));
        // FLAG_IMMUTABLE exists from API 23 and Android 12+ requires a mutability flag on
        // PendingIntents.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        // Falls back to the system chat icon when the application declares no icon.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_IM)
                .setSmallIcon(icon)
                .setContentTitle(text(user, "nickname"))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, intent, flags))
                .build());
    }

    public void cancelNotification(int id) {
        Context context = BaseApplication.instance;
        if (context != null) NotificationManagerCompat.from(context).cancel(id);
    }

    /**
     * Returns "" for a missing key, JSON null, an array or an object; a number such as 5 comes
     * back as "5".
     */
    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
