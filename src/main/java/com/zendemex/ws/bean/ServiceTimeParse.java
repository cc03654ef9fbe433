/*
 * One time slot: start time and duration as longs, a ready-made duration text and time range, the
 * order and time ids, and int location, type and status. The constructor sets all nine fields in
 * one step and checks none of them.
 */
package com.zendemex.ws.bean;

public class ServiceTimeParse {
    public long duration;
    public String durationStr;
    public int location;
    public long orderId;
    public long startTime;
    public long timeId;
    public String timeRange;
    public int type;
    public int status;

    public ServiceTimeParse(long duration, String durationStr, int location, long orderId, long startTime, long timeId, String timeRange, int type, int status) {
        this.duration = duration;
        this.durationStr = durationStr;
        this.location = location;
        this.orderId = orderId;
        this.startTime = startTime;
        this.timeId = timeId;
        this.timeRange = timeRange;
        this.type = type;
        this.status = status;
    }
}
