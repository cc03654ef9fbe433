// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.inner.model;

import android.util.Log;

public class LogModel {
    private static final LogModel INSTANCE = new LogModel();

    public static LogModel b() {
        return INSTANCE;
    }

    public void a(String status, String message, String detail) {
        Log.w("BJCA", status + " " + message + " " + detail);
    }
}
