package com.zendemex.doctor.bean;

/**
 * The outcome of a task for its observers: state 1 success with data, 2 failure with message and
 * code, 0 finished.
 */
public class TaskObserverBean<T> {

    public int state;
    public T data;
    public String message;
    public int code;

    public TaskObserverBean(int state, T data) {
        this.state = state;
        this.data = data;
    }

    public TaskObserverBean(int state, String message, int code) {
        this.state = state;
        this.message = message;
        this.code = code;
    }
}
