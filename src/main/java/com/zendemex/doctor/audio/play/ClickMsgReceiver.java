/*
 * Handles taps on message notifications. It first cancels the notification whose id came in the
 * intent, then decides where to send the user. Only intents with messageType 10305 build a
 * ChatBean from the target, nickname, cover and business id extras. With that bean and at least
 * one open activity, navigation goes through LoginRouter from ActivityTaskManager's top activity,
 * and CurrentData supplies the login state. In every other case the main screen is started.
 */
package com.zendemex.doctor.audio.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.bean.ChatBean;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.ui.DoctorMainActivity;
import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity;

import app.card.factory.ActivityTaskManager;
import com.zendemex.doctor.common.NotificationUtil;
import app.login.LoginRouter;

/**
 * ClickMsgReceiver
 *
 * @description 点击消息广播
 */
public class ClickMsgReceiver extends BroadcastReceiver {
    public static final String ACTION_CLICK_MSG = "com.zendemex.health.CLICK_MSG_ACTIONS";
    /**
     * Extra key for the notification id. When it is missing, -1 is passed to cancelNotification.
     */
    public static final String EXTRA_MSG_ID = "msgid";

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifyId = intent.getIntExtra(EXTRA_MSG_ID, -1);
        // A missing messageType defaults to 0, which never matches 10305, so such intents skip
        // chat routing and only open the main screen.
        int messageType = intent.getIntExtra("messageType", 0);
        ChatBean chatBean = null;
        if (messageType == 10305) {
            String targetId = intent.getStringExtra("targetId");
            String nickName = intent.getStringExtra("nickName");
            String cover = intent.getStringExtra("cover");
            String businessId = intent.getStringExtra("businessId");
            chatBean = new ChatBean(targetId, nickName, cover, businessId);
        }
        NotificationUtil.getInstance().cancelNotification(notifyId);
        // With no activity open (e.g. the process was restarted) there is no top activity to route
        // from, so the main screen opens as below.
        if (chatBean != null && !ActivityTaskManager.Companion.getInstance().getActivities().isEmpty()) {
            // When the top activity is neither a chat screen nor an online inquiry screen, the
            // user is routed from it. Otherwise the else branch finishes that screen before
            // routing.
            if (!(ActivityTaskManager.Companion.getInstance().getTopActivity() instanceof ChatActivity)
                    && !(ActivityTaskManager.Companion.getInstance().getTopActivity() instanceof IMOnlineInquiryActivity)) {
                // A logged-out user is sent to login instead of the message target.
                if (CurrentData.getInstance().isLogin()) {

                    if (chatBean.getBusinessId().equals("110008")) {
                        LoginRouter.INSTANCE
                                .openUrl(ActivityTaskManager.Companion.getInstance().getTopActivity(),
                                        "zdhealth://quick/inquiry?inquiry=false" + "&businessType=110008" +
                                                "&targetId=" + chatBean.getTargetId(), null);
                    } else {
                        LoginRouter.INSTANCE
                                .openUrl(ActivityTaskManager.Companion.getInstance().getTopActivity(),
                                        "zdhealth://message/system", null);

                    }
                } else {


                    LoginRouter.INSTANCE
                            .dispatchLogin(ActivityTaskManager.Companion.getInstance().getTopActivity(), 0, null);
                }
            } else {
                // Unlike the branch above, this path does not check login state before routing.
                ActivityTaskManager.Companion.getInstance().getTopActivity().finish();
                if (chatBean.getBusinessId().equals("110008")) {
                    LoginRouter.INSTANCE
                            .openUrl(ActivityTaskManager.Companion.getInstance().getTopActivity(),
                                    "zdhealth://quick/inquiry?inquiry=false" + "&businessType=110008" +
                                            "&targetId=" + chatBean.getTargetId(), null);
                } else {
                    LoginRouter.INSTANCE
                            .openUrl(ActivityTaskManager.Companion.getInstance().getTopActivity(),
                                    "zdhealth://message/system", null);

                }
            }
        } else {
            // getTopActivity throws on an empty list, so the list is checked first.
            java.util.List<android.app.Activity> open = ActivityTaskManager.Companion.getInstance().getActivities();
            // The last entry in the list serves as the launching activity; for example, with three
            // open activities it is the one at index 2.
            Context launcher = open.isEmpty() ? context : open.get(open.size() - 1);
            Intent intent1 = new Intent(launcher, DoctorMainActivity.class);
            // An intent started from the receiver's context needs FLAG_ACTIVITY_NEW_TASK because
            // that context is not an activity. When an open activity launches it, the flag is not
            // added.
            if (launcher == context) {
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            launcher.startActivity(intent1);
        }
    }
}
