// Stand-in for the carrier one-tap login SDK's authorization page, shown by getLoginToken when a test has set a carrier token: the app's registered layouts over the SDK's login button, whose tap answers the token; only what this app calls.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class LoginAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhoneNumberAuthHelper helper = PhoneNumberAuthHelper.instance;
        helper.page = this;
        FrameLayout root = new FrameLayout(this);
        Button login = new Button(this);
        login.setText(helper.uiConfig.getLogBtnText());
        login.setOnClickListener(v -> helper.answerToken());
        root.addView(login);
        setContentView(root);
        for (AuthRegisterXmlConfig config : helper.xmlConfigs) {
            View view = getLayoutInflater().inflate(config.layoutId, root, false);
            root.addView(view);
            config.delegate.setRootView(root);
            config.delegate.onViewCreated(view);
        }
    }
}
