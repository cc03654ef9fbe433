/*
 * Base class for API requests. execute() runs onStartRequest, builds the signed headers through
 * InternalHeader, then calls onEndRequest. It then sends the params as a query (GET) or a
 * URL-encoded form (POST) and hands the body reader to onRequestResult, which fills responseBean.
 * By default the body is parsed as ResponseBean of the type argument found by walking the subclass
 * chain. params and responseBean are plain instance fields with no locking, so overlapping execute
 * calls on one task share them.
 */
package com.dubmic.basic.http.internal;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.NameValuePair;
import com.dubmic.basic.http.OnProgressListener;
import com.dubmic.basic.http.net.ConfigConstant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A request to the API host: its params go as a signed form POST (GET if isGet()) to getPath(), and onRequestResult
 * parses the body into responseBean, by default as ResponseBean of the task's type argument.
 */
public abstract class InternalTask<T> {
    /**
     * One static parser for all tasks; it is public and non-final, so replacing it changes parsing
     * everywhere.
     */
    public static Gson gson = GsonUtil.createGson();

    /**
     * Raw type so subclasses such as InternalUploadTask can read and set it; execute clears it
     * before parsing and returns it.
     */
    protected ResponseBean responseBean;
    private final List<NameValuePair> params = new ArrayList<>();

    public abstract String getPath();

    public void onStartRequest() {
    }

    /**
     * Receives the live header and param lists after signing, so edits made here reach the request
     * but not the signature.
     */
    public void onEndRequest(List<NameValuePair> headers, List<NameValuePair> params) {
    }

    public void onRequestResult(Reader reader) throws Exception {
        // Builds the type ResponseBean<dataType()> at run time, for example ResponseBean<OssBean>
        // for InternalUploadTask, so data is typed without an override.
        responseBean = gson.fromJson(reader, TypeToken.getParameterized(ResponseBean.class, dataType()).getType());
    }

    protected boolean isGet() {
        return false;
    }

    /**
     * A repeated name replaces the value in place and keeps its position, so the order of first
     * adds fixes the order in which params are signed.
     */
    public void addParams(String name, String value) {
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i).getName().equals(name)) {
                params.set(i, new NameValuePair(name, value));
                return;
            }
        }
        params.add(new NameValuePair(name, value));
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    @SuppressWarnings("unchecked")
    public ResponseBean<T> execute(OnProgressListener listener) throws Exception {
        onStartRequest();
        List<NameValuePair> headers = new InternalHeader().getHeaders(this);
        onEndRequest(headers, params);
        String path = getPath();
        // A path starting with "http" is used as it is; any other path is prefixed with SCHEME +
        // HOST. HttpUrl.get throws on a malformed result.
        HttpUrl url = HttpUrl.get(path.startsWith("http") ? path : ConfigConstant.SCHEME + ConfigConstant.HOST + path);
        Request.Builder builder = new Request.Builder();
        // header() replaces any earlier value under the same name.
        for (NameValuePair header : headers) builder.header(header.getName(), header.getValue());
        if (isGet()) {
            HttpUrl.Builder query = url.newBuilder();
            // Null values are skipped, but empty strings are still sent.
            for (NameValuePair p : params) if (p.getValue() != null) query.addQueryParameter(p.getName(), p.getValue());
            builder.url(query.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair p : params) if (p.getValue() != null) form.add(p.getName(), p.getValue());
            builder.url(url).post(form.build());
        }
        try (okhttp3.Response response = HttpTool.client().newCall(builder.build()).execute()) {
            // A non-2xx status becomes a failed bean whose result is the HTTP code, for example
            // 500, and onRequestResult is not called.
            if (!response.isSuccessful()) return new ResponseBean<>(response.code(), "网络连接异常(" + response.code() + ")");
            // Cleared so that a parse producing nothing is reported as -1 and no earlier result is
            // returned.
            responseBean = null;
            onRequestResult(response.body().charStream());
        }
        // An empty body makes Gson return null, which ends up as the -1 parse failure here.
        return responseBean != null ? responseBean : new ResponseBean<>(-1, "数据解析失败");
    }

    /**
     * Walks up from the runtime class to InternalTask and maps each class's type variables to the
     * arguments its subclass passed. For example, with Foo extends Bar<String> and Bar<X> extends
     * InternalTask<X>, X resolves to String.
     */
    private Type dataType() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> type = getClass();
        while (type != InternalTask.class) {
            Type parent = type.getGenericSuperclass();
            type = type.getSuperclass();
            if (parent instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) parent).getActualTypeArguments();
                TypeVariable<?>[] vars = type.getTypeParameters();
                // An argument that is itself a variable already bound lower in the chain is
                // replaced by its bound type.
                for (int i = 0; i < vars.length; i++) bound.put(vars[i], bound.containsKey(args[i]) ? bound.get(args[i]) : args[i]);
            }
        }
        Type data = bound.get(InternalTask.class.getTypeParameters()[0]);
        // Falls back to Object when the type stays unresolved, for example for a raw subclass;
        // data then parses into Gson's generic maps and lists.
        return data == null || data instanceof TypeVariable ? Object.class : data;
    }
}
