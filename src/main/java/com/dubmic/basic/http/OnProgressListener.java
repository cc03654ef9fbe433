package com.dubmic.basic.http;

/** Progress of a transfer: onStart(total bytes), onProgressChanged(bytes since the last call), then onFinish or onFailure. */
public interface OnProgressListener {
    void onProgressChanged(long increase);

    default void onStart(long total) {
    }

    default void onFinish() {
    }

    default void onFailure(String msg) {
    }
}
