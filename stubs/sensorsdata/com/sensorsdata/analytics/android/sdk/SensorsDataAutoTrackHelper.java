// Stand-in for the Sensors Analytics SDK, which no registry serves: analytics with no server, ids kept in memory; only what this app calls.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;
import android.view.View;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
        if (view == null) return;
        String id = view.getId() == View.NO_ID ? "" : " id=" + view.getId();
        Log.d("SensorsData", "$AppClick " + view.getClass().getSimpleName() + id + " by " + SensorsDataAPI.sharedInstance().getDistinctId());
    }
}
