package com.dubmic.basic.http.internal;

import java.util.UUID;

/** The id of this app session (one per process start), sent with every request. */
public class Sid {
    private static final String SID = UUID.randomUUID().toString().replace("-", "");

    public static String getSid() {
        return SID;
    }
}
