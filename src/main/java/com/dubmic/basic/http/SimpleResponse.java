package com.dubmic.basic.http;

/** A Response to extend as a class. */
public abstract class SimpleResponse<T> implements Response<T> {
}
