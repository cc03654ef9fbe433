package com.zendemex.base.bean;

/**
 * App-wide event posted on the EventBus; action 1 means the login has expired.
 */
public class SystemEvent {
    public int action;

    public SystemEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
