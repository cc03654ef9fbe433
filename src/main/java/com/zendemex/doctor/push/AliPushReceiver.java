/*
 * Handles Aliyun push callbacks, and most of them only log at info level. onNotificationOpened
 * routes the tap. If the extras are empty or yield no "path", it starts SplashActivity. If there
 * is a path and ActivityTaskManager tracks at least one activity, a path starting with "http"
 * opens in WebActivity on the top activity. Any other path goes through SchemeRouter, unless a
 * voice or video chat is active. If there is a path but no live activity, SplashActivity starts
 * with the path in the "extra_info" extra. parsePath turns any JSON problem into an empty string,
 * so bad extras fall back to the splash screen.
 */
package com.zendemex.doctor.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.zendemex.doctor.MyApplication;
import com.zendemex.doctor.ui.SplashActivity;
import com.zendemex.doctor.ui.WebActivity;

import app.consult.prefs.LogUtil;
import app.card.factory.ActivityTaskManager;
import app.card.factory.SchemeRouter;

import java.util.Map;

import org.json.JSONObject;

public class AliPushReceiver extends MessageReceiver {

    /**
     * Same tag value as AliPushMessageIntentService.
     */
    public static final String TAG = "aliPush";

    /**
     * 收到透传消息时回调
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        LogUtil.i(TAG, "AliPushReceiver---收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    /**
     * 收到通知回调
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extras) {
        // A null map logs a single note instead of per-key lines.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                LogUtil.i(TAG, "AliPushReceiver----@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            LogUtil.i(TAG, "AliPushReceiver---@收到通知 && 自定义消息为空");
        }
        LogUtil.i(TAG, "AliPushReceiver---收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    /**
     * 处理通知点击跳转及打开属性
     * @param context 上下文信息
     * @param title 通知标题
     * @param summary 通知内容
     * @param extraMap JSON 形式的附加信息，其中 path 为跳转地址
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        LogUtil.i(TAG, "AliPushReceiver---onNotificationOpened ： " + " : " + title + " : " + summary + " : ---- map is --- "
                + extraMap);
        //进行跳转原生页面
        if (TextUtils.isEmpty(extraMap)) {
            Intent intent = new Intent(context, SplashActivity.class);
            // The context here is not an Activity, so starting an activity without
            // FLAG_ACTIVITY_NEW_TASK would throw an AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            //进行解析 path
            String path = parsePath(extraMap);
            // An empty result covers a missing "path" key, malformed JSON and an empty path value
            // alike.
            if (TextUtils.isEmpty(path)) {
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Any tracked activity counts as the app being alive; the target opens on top of
                // the current top activity instead of restarting from the splash screen.
                if (ActivityTaskManager.Companion.getInstance().getActivities().size() >= 1) {
                    // Matches both http and https, so a path beginning "https" also goes to
                    // WebActivity, even during a call.
                    if (path.startsWith("http")) {
                        //网页地址用 WebActivity 打开
                        WebActivity.start(ActivityTaskManager.Companion.getInstance().getTopActivity(), path, "", true);

                    } else {
                        // During an active voice or video chat, a non-web path is dropped rather
                        // than kept for later, so the tap has no visible effect.
                        if (MyApplication.getAppInstance().isVoiceChatActive() || MyApplication.getAppInstance().isVideoChatActive()) {
                            //正在聊天或者视频当中不进行跳转；
                        } else {
                            SchemeRouter.getInstance().open(ActivityTaskManager.Companion.getInstance().getTopActivity(), path);
                        }
                    }
                } else {
                    //没有存活的页面，交给启动页处理
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The splash screen receives the raw path under "extra_info" to handle once
                    // the app starts.
                    intent.putExtra("extra_info", path);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * For {"path":"home"} it returns "home"; for {} or text that is not JSON, getString or the
     * JSONObject constructor throws and the catch returns "".
     */
    private String parsePath(String extraMap) {
        try {
            JSONObject jsonObject = new JSONObject(extraMap);
            String path = jsonObject.getString("path");
            return path;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // Logs only; a notification arriving in the foreground triggers no routing.
        LogUtil.i(TAG, "AliPushReceiver---onNotificationReceivedInApp ： "
                + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    /**
     * 无动作通知点击回调
     */
    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        LogUtil.i(TAG, "AliPushReceiver---onNotificationClickedWithNoAction ： "
                + " : " + title + " : " + summary + " : " + extraMap);

    }

    /**
     * 通知删除回调
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        // Logs only the id of the removed notification.
        LogUtil.i(TAG, "AliPushReceiver---onNotificationRemoved ： " + messageId);
    }

}
