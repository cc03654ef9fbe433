/*
 * Receives Aliyun push callbacks in an intent service and only logs them at error level under the
 * "aliPush" tag, taking no other action. Each line is prefixed with the class name, so it can be
 * told apart from the receiver's lines, which share the same tag. For an arriving notification it
 * logs every custom extra or a note that there are none, then the title and summary.
 */
package com.zendemex.doctor.push;

import android.content.Context;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import app.consult.prefs.LogUtil;

import java.util.Map;

public class AliPushMessageIntentService extends AliyunMessageIntentService {

    /**
     * Same tag value as AliPushReceiver, so filtering logs by "aliPush" shows both classes
     * together.
     */
    public static final String TAG = "aliPush";


    /**
     * 收到推送消息(通知或者消息)
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtil.e(TAG, "AliPushMessageIntentService---收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 通知打开回调
     */
    @Override
    public void onNotificationOpened(Context context, String s, String s1, String s2) {
        // The three unnamed strings are logged in the order the callback passes them, separated by
        // colons.
        LogUtil.e(TAG, "AliPushMessageIntentService---onNotificationOpened ： " + " : " + s + " : " + s1 + " : " + s2);
    }

    /**
     * 通知删除回调
     */
    @Override
    public void onNotificationRemoved(Context context, String s) {
        LogUtil.e(TAG, "AliPushMessageIntentService---onNotificationRemoved ： " + s);
    }

    /**
     * 通知到达的回调
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // A null map logs a single note; an empty map logs nothing in the loop. In both cases the
        // title line below still follows.
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                LogUtil.e(TAG, "AliPushMessageIntentService---@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            LogUtil.e(TAG, "AliPushMessageIntentService---@收到通知 && 自定义消息为空");
        }
        // Always logged, after any extras.
        LogUtil.e(TAG, "AliPushMessageIntentService---收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    /**
     * 无动作通知点击回调
     */
    @Override
    public void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        // Logs the callback arguments only; the tap triggers no navigation here.
        LogUtil.e(TAG, "AliPushMessageIntentService---onNotificationClickedWithNoAction ： " + " : " + s
                + " : " + s1 + " : " + s2);
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        // The map is appended through its own toString, so all extras appear on one line.
        LogUtil.e(TAG, "AliPushMessageIntentService---onNotificationReceivedInApp ： " + " : " + s + " : " + s1 + "  " + map + " : " + i + " : " + s2 + " : " + s3);
    }
}
