package com.zendemex.doctor.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dubmic.basic.cache.UserDefaults;
import com.zendemex.base.BaseActivity;
import com.zendemex.doctor.R;
import com.zendemex.doctor.push.keys.PushKeys;

import app.consult.prefs.PrivacyNoticeUtil;

/** The launcher: asks the privacy consent once, then opens the main page with the extras it was given (extra_info, openLogin). */
public class SplashActivity extends BaseActivity {
    public static final String MAIN_PAGE = "com.zendemex.ws.ui.DoctorMainActivity";

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (UserDefaults.getInstance().getValue(PrivacyNoticeUtil.KEY, 0) != 0) {
            openMain();
        } else {
            PrivacyNoticeUtil.onResume(this, this::openMain);
        }
    }

    @Override
    protected void onPause() {
        PrivacyNoticeUtil.onPause(this);
        super.onPause();
    }

    private void openMain() {
        if (isFinishing()) return;
        Intent intent = new Intent().setClassName(this, MAIN_PAGE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) intent.putExtras(extras);
        // A push's zendemex://skip?<route> link hands its route on as the main page's skip target.
        if (getIntent().getData() != null) intent.putExtra(PushKeys.skipKey(), getIntent().getData().getQuery());
        startActivity(intent);
        finish();
    }
}
