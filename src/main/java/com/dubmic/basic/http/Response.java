package com.dubmic.basic.http;

/** Receives a request's outcome on the main thread: onWillComplete first, then onSuccess (result 1) or onFailure. */
public interface Response<T> {
    default void onSuccess(T data) {
    }

    default void onFailure(int code, String msg) {
    }

    default void onWillComplete(int code) {
    }
}
