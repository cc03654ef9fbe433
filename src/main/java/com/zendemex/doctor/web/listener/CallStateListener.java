/*
 * Forwards each telephony call-state change to the Callback after logging it with the calling
 * screen's class name and the order id.
 */
package com.zendemex.doctor.web.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;

import app.consult.prefs.LogUtil;

/**
 * Reports phone call state changes during a consultation call (order orderId) to the screen.
 */
public class CallStateListener extends PhoneStateListener {
    public interface Callback {
        void onCallState(int state);
    }

    private final Context context;
    private final String orderId;
    private final Callback callback;

    public CallStateListener(Context context, String orderId, Callback callback) {
        this.context = context;
        this.orderId = orderId;
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        // The context is kept only to put its class name in this log line.
        LogUtil.e("CallState", context.getClass().getSimpleName() + " order " + orderId + " call state " + state);
        // Without a callback, a change is only logged.
        if (callback != null) {
            callback.onCallState(state);
        }
    }
}
