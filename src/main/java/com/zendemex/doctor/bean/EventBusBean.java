package com.zendemex.doctor.bean;

/**
 * EventBus message: a numeric type and an optional payload.
 */
public class EventBusBean {

    public int type;
    public Object object;

    public EventBusBean(int type) {
        this.type = type;
    }
}
