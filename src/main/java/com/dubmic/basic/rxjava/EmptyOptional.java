package com.dubmic.basic.rxjava;

/** A value that may be null, to pass through RxJava streams (which take no nulls). */
public class EmptyOptional<T> {
    private final T value;

    public EmptyOptional(T value) {
        this.value = value;
    }

    public T get() { return value; }

    public boolean isEmpty() { return value == null; }
}
