/*
 * Reads the active network through the application context's connectivity service and maps it to
 * one of the three codes. A missing service, no active network or a network that is not yet
 * connected all count as none.
 */
package com.zendemex.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The current connection: 0 none, 1 Wi-Fi, 2 mobile or any other transport.
 */
public class NetworkType {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
