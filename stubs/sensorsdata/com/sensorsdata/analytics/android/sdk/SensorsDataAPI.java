// Stand-in for the Sensors Analytics SDK, which no registry serves: analytics with no server, ids kept in memory; only what this app calls.
package com.sensorsdata.analytics.android.sdk;

import java.util.UUID;

public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();
    private final String anonymousId = UUID.randomUUID().toString();
    private volatile String loginId;

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void login(String loginId) {
        if (loginId != null && !loginId.trim().isEmpty()) this.loginId = loginId;
    }

    public String getDistinctId() {
        String id = loginId;
        return id != null ? id : anonymousId;
    }
}
