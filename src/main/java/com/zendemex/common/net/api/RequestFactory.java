package com.zendemex.common.net.api;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** A GET request for a full URL, the params added to its query. */
public class RequestFactory {

    public static Request create(String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
