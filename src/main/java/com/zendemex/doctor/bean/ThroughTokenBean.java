package com.zendemex.doctor.bean;

/**
 * The token for a connected consult call.
 */
public class ThroughTokenBean {
    public String token;
    public String uid;
    public String roomId;
}
