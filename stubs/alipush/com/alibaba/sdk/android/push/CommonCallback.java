// Stand-in for the Aliyun push SDK, which no registry serves: there is no push server, so registration only registers the device's local id and only intents sent to the app reach its receivers; only what this app calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
