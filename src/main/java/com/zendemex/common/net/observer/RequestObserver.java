/*
 * Adapts OkHttp callbacks to a RequestCallback: each outcome becomes a success flag and a message,
 * which are then posted to the main thread. The callback check and the Activity finishing check
 * run when the post runs, not when the response arrives.
 */
package com.zendemex.common.net.observer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zendemex.common.net.callback.RequestCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Hands a call's body (or its failure) to the callback on the main thread while the page is alive. */
public class RequestObserver implements Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;
    private final RequestCallback callback;
    private final int requestCode;

    public RequestObserver(Context context, RequestCallback callback, int requestCode) {
        this.context = context;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // String.valueOf turns a missing message into "null".
        deliver(false, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read on the OkHttp callback thread, before the hop to the main thread.
        String body = response.body() == null ? "" : response.body().string();
        // On a non-2xx answer the message is the status code as text, such as "404", and the body
        // is not passed on.
        deliver(response.isSuccessful(), response.isSuccessful() ? body : String.valueOf(response.code()));
    }

    private void deliver(boolean ok, String msg) {
        MAIN.post(() -> {
            if (callback == null || (context instanceof Activity && ((Activity) context).isFinishing())) return;
            if (ok) callback.onSuccess(msg, requestCode);
            else callback.onFailure(msg, requestCode);
        });
    }
}
