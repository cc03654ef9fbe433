package com.dubmic.basic.bean.event;

/** A system event posted on the EventBus. */
public class SystemEventBean {
    private final int type;

    public SystemEventBean(int type) {
        this.type = type;
    }

    public int getType() { return type; }
}
