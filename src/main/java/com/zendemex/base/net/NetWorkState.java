package com.zendemex.base.net;

/**
 * Connection state, posted on the EventBus when the network changes.
 */
public enum NetWorkState {
    NONE, WIFI, MOBILE
}
