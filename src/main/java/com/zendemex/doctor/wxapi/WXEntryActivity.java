/*
 * Receives callbacks that the WeChat SDK delivers to this app and turns them into navigation,
 * toasts and EventBus events. onCreate builds an IWXAPI for the configured app id and hands it the
 * launching intent. The SDK then calls onReq for a message opened from WeChat, or onResp for the
 * result of a request this app sent. onReq routes the shared payload to a web page, a scheme route
 * or the splash screen. onResp reports share and login outcomes and publishes the login code
 * through the static authCode field and a WXEntryEvent.
 */
package com.zendemex.doctor.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dubmic.basic.log.Log;
import com.dubmic.basic.view.UIToast;
import com.dubmic.module.share.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zendemex.doctor.bean.WXEntryEvent;
import com.zendemex.doctor.ui.SplashActivity;
import com.zendemex.doctor.ui.WebActivity;

import app.card.factory.ActivityTaskManager;
import app.card.factory.SchemeRouter;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Holds the code from the latest login response, including denied and cancelled ones; being
     * static, it is still there after this short-lived activity finishes.
     */
    public static String authCode;

    public IWXAPI api;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api is null on every new instance, so setup runs once per creation; handleIntent parses
        // the intent and dispatches to onReq or onResp on this object.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Constants.WE_CHAT_APP_ID);
            api.registerApp(Constants.WE_CHAT_APP_ID);
            api.handleIntent(getIntent(), this);
        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // 微信从分享消息过来就接收这个请求
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX && req instanceof ShowMessageFromWX.Req) {
            String data = ((ShowMessageFromWX.Req) req).message.messageExt;
            // An empty payload has nothing to route, so the app is simply opened at the splash
            // screen.
            if (TextUtils.isEmpty(data)) {
                startActivity(new Intent(this, SplashActivity.class));
            } else {
                // More than one activity tracked by ActivityTaskManager means other screens are
                // open, so the payload is opened directly; otherwise it is handed to the splash
                // screen under extra_info. The http prefix also matches https, so a payload
                // beginning with https opens WebActivity, while any other string goes to
                // SchemeRouter.
                if (ActivityTaskManager.Companion.getInstance().getActivities().size() > 1) {
                    if (data.startsWith("http")) {
                        WebActivity.start(this, data, "", true);
                    } else
                        SchemeRouter.getInstance().open(this, data);
                } else {
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.putExtra("extra_info", data);
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("coyc", "onPayFinish, errCode = " + baseResp.errCode);
        int type = baseResp.getType();
        // Type 2 responses are treated as share results: every errCode finishes the activity, and
        // only denial, cancel and success show a toast.
        if (type == 2) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    UIToast.show(this, "用户拒绝授权");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    UIToast.show(this, "用户取消");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    UIToast.show(this, "分享成功");
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        } else if (type == 1) {
            // Type 1 responses are read as login results (SendAuth.Resp). Denied, cancelled and
            // successful codes store the code in authCode and post a WXEntryEvent with 102, 101
            // and 100 respectively; any other errCode just finishes.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    authCode = ((SendAuth.Resp) baseResp).code;
                    EventBus.getDefault().post(new WXEntryEvent(102, authCode));
                    UIToast.show(this, "登录被拒绝");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    authCode = ((SendAuth.Resp) baseResp).code;
                    EventBus.getDefault().post(new WXEntryEvent(101, authCode));
                    UIToast.show(this, "登录已取消");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // On success the event is posted only if the response really is a
                    // SendAuth.Resp; either way the activity finishes afterwards.
                    try {
                        if (baseResp instanceof SendAuth.Resp) {
                            authCode = ((SendAuth.Resp) baseResp).code;
                            EventBus.getDefault().post(new WXEntryEvent(100, authCode));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }
}
