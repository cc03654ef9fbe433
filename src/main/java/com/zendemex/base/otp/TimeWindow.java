package com.zendemex.base.otp;

/**
 * The time step of a one-time code: the number of whole steps of the given length since the epoch.
 */
public class TimeWindow {
    private final int stepSeconds;

    public TimeWindow(int stepSeconds) {
        this.stepSeconds = stepSeconds;
    }

    public long counter() {
        return nowMillis() / 1000L / stepSeconds;
    }

    protected long nowMillis() {
        return System.currentTimeMillis();
    }
}
