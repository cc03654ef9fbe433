package com.dubmic.basic.bean.event;

/** Posted on the EventBus when the app starts or moves between background and foreground. */
public class EventAppStatusBean {
    public enum Status { INITIALIZATION, FOREGROUND, BACKGROUND }

    private final Status status;

    public EventAppStatusBean(Status status) {
        this.status = status;
    }

    public Status getStatus() { return status; }
}
