package com.zendemex.common.net;

import com.dubmic.basic.http.HttpTool;
import com.zendemex.common.net.observer.RequestObserver;

import okhttp3.Request;

public class RequestManager {

    public static void execute(Request request, RequestObserver observer) {
        HttpTool.client().newCall(request).enqueue(observer);
    }
}
