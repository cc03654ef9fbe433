package com.dubmic.basic.http;

import android.content.Context;

import io.reactivex.rxjava3.functions.Function;

/** A stream step that keeps the context it works for (may be null). */
public abstract class SimpleFunction<T, R> implements Function<T, R> {
    protected final Context context;

    public SimpleFunction(Context context) {
        this.context = context;
    }
}
