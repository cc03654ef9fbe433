package com.zendemex.doctor.bean;

/**
 * Authorisation to play a video: the play auth and the video's id.
 */
public class VideoPlayAuthBean {

    public String playAuth;
    public VideoMeta videoMeta;

    public static class VideoMeta {

        public String videoId;
    }
}
