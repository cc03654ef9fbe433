// Stand-in for the carrier one-tap login SDK, which no registry serves: there is no carrier number here unless a test sets a token, so token requests fail and the app falls back to SMS login; only what this app calls.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAuthHelper {
    static PhoneNumberAuthHelper instance;
    private static volatile String testToken;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private TokenResultListener listener;
    AuthUIConfig uiConfig;
    Activity page;
    private AuthUIControlClickListener uiClickListener;

    private PhoneNumberAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper(context);
        instance.listener = listener;
        return instance;
    }

    public static void setTestToken(String token) {
        testToken = token;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    public void removeAuthRegisterViewConfig() {
    }

    public String getCurrentCarrierName() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) return null;
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return "CMCC";
            case "46001": case "46006": case "46009":
                return "CUCC";
            case "46003": case "46005": case "46011":
                return "CTCC";
            default:
                return null;
        }
    }

    public void getLoginToken(Context context, int timeoutMs) {
        // With a carrier number the authorization page shows; its login button answers the token (answerToken).
        if (testToken != null) {
            Intent intent = new Intent(context, LoginAuthActivity.class);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // The answer goes to the listener set when it arrives, as the SDK's does (it may be set after this call).
            String ret = new TokenRet("600011", "no carrier number on this device", null).toJsonString();
            main.post(() -> { if (listener != null) listener.onTokenFailed(ret); });
        }
    }

    void answerToken() {
        if (listener != null) listener.onTokenSuccess(new TokenRet("600000", "token from test", testToken).toJsonString());
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        if (page != null) page.finish();
        page = null;
    }
}
