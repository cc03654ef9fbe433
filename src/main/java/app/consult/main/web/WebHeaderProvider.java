package app.consult.main.web;

import com.zendemex.doctor.ui.WebActivity;

import com.dubmic.basic.http.internal.InternalTask;

/**
 * The request whose signed headers a web page asks for (GET_HEADER): the page's own address, no params.
 */
public class WebHeaderProvider extends InternalTask<String> {
    private final WebActivity activity;

    public WebHeaderProvider(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public String getPath() {
        return WebActivity.getWebView(activity).getUrl();
    }
}
