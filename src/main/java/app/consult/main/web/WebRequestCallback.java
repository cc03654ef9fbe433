package app.consult.main.web;

import com.dubmic.basic.http.Response;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonObject;
import com.zendemex.doctor.ui.WebActivity;

/**
 * Hands the answer of a web page's HTTP_POST back to the page: the body, or {result, msg} on failure.
 */
public class WebRequestCallback implements Response<String> {
    private final WebActivity activity;
    private final CallBackFunction function;

    public WebRequestCallback(WebActivity activity, CallBackFunction function) {
        this.activity = activity;
        this.function = function;
    }

    @Override
    public void onSuccess(String data) {
        if (!activity.isFinishing()) function.onCallBack(data);
    }

    @Override
    public void onFailure(int code, String msg) {
        if (activity.isFinishing()) return;
        JsonObject json = new JsonObject();
        json.addProperty("result", code);
        json.addProperty("msg", msg);
        function.onCallBack(json.toString());
    }
}
