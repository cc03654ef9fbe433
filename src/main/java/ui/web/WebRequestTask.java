package ui.web;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.internal.InternalTask;
import com.zendemex.doctor.bean.WebRequestEntity;
import com.zendemex.doctor.ui.WebActivity;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A web page's HTTP_POST to the API host: the entity's path, signed like the app's own requests; the raw body
 * is the result.
 */
public class WebRequestTask extends InternalTask<String> {
    private final WebRequestEntity entity;

    public WebRequestTask(WebActivity activity, WebRequestEntity entity) {
        this.entity = entity;
    }

    @Override
    public String getPath() {
        return entity.getPath();
    }

    @Override
    public void onRequestResult(Reader reader) throws Exception {
        StringBuilder body = new StringBuilder();
        char[] buffer = new char[4096];
        BufferedReader in = new BufferedReader(reader);
        for (int n; (n = in.read(buffer)) != -1; ) body.append(buffer, 0, n);
        ResponseBean<String> bean = new ResponseBean<>(1, "");
        bean.setData(body.toString());
        responseBean = bean;
    }
}
