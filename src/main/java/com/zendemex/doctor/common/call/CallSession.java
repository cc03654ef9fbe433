/*
 * Single shared instance whose hangUp ends the voice call through AgoraVoiceManager's endCall.
 */
package com.zendemex.doctor.common.call;

import app.video.rtc.AgoraVoiceManager;

/** The voice call in progress. */
public class CallSession {
    private static final CallSession INSTANCE = new CallSession();

    public static CallSession getInstance() {
        return INSTANCE;
    }

    public void hangUp() {
        AgoraVoiceManager.getInstance().endCall();
    }
}
