package com.dubmic.basic.http;

/** A finished request's parsed body, as a stream item. */
public class Result<T> {
    private final T data;

    public Result(T data) {
        this.data = data;
    }

    public T data() { return data; }
}
