package ui.web;

import android.text.TextUtils;
import android.view.View;

import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.bean.ScaleToImBean;
import com.zendemex.doctor.ui.WebActivity;

import app.card.factory.SchemeRouter;

/**
 * The history button of a scale result page: opens the scheme the page gave, else the page's target url,
 * for a logged-in user.
 */
public class ScaleSchemeClickListener implements View.OnClickListener {
    private final WebActivity activity;
    private final ScaleToImBean bean;

    public ScaleSchemeClickListener(WebActivity activity, ScaleToImBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        if (!CurrentData.getInstance().isLogin()) return;
        String scheme = bean.getD() != null ? bean.getD().scheme : null;
        SchemeRouter.getInstance().open(activity, TextUtils.isEmpty(scheme) ? activity.targetUrl : scheme);
    }
}
