/*
 * Single shared instance whose hangUp ends the video call by leaving the RtcManager channel.
 */
package com.zendemex.doctor.common.call;

import app.video.rtc.RtcManager;

/** The video call in progress. */
public class VideoCallSession {
    private static final VideoCallSession INSTANCE = new VideoCallSession();

    public static VideoCallSession getInstance() {
        return INSTANCE;
    }

    public void hangUp() {
        RtcManager.obtain().leaveChannel();
    }
}
