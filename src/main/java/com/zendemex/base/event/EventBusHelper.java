/*
 * Wraps the default EventBus so that registering and unregistering can be called repeatedly from
 * lifecycle callbacks.
 */
package com.zendemex.base.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers on the default EventBus, at most once each.
 */
public class EventBusHelper {
    private static final EventBusHelper INSTANCE = new EventBusHelper();

    public static EventBusHelper getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // EventBus throws when the same subscriber registers twice, so this check makes a repeated
        // call do nothing.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
