package ui.web;

import android.view.View;

import com.dubmic.basic.gson.GsonUtil;
import com.zendemex.doctor.bean.JSBean;
import com.zendemex.doctor.ui.WebActivity;

/**
 * The start button of a scale page: hides the pay bar and tells the page to start the test.
 */
public class JsBridgeClickListener implements View.OnClickListener {
    private final WebActivity activity;
    private final JSBean bean;

    public JsBridgeClickListener(WebActivity activity, JSBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        WebActivity.getPayLayout(activity).setVisibility(View.GONE);
        WebActivity.getWebView(activity).callHtml("START_TEST", GsonUtil.createGson().toJson(bean), null);
    }
}
