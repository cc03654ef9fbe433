package com.zendemex.doctor.bean;

/**
 * A voice message to upload: its file url and length.
 */
public class VoiceBean {

    public String playUrl;
    public long duration;

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
