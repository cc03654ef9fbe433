package com.zendemex.doctor.bean;

/**
 * A song of the robot chat's music card; playing, progress and currentPosition are play state.
 */
public class MusicBean {

    public String musicId;
    public String title;
    public String commonTags;
    public boolean playing;
    public int progress;
    public long currentPosition;

    public String getMusicId() {
        return musicId;
    }

    public String getTitle() {
        return title;
    }

    public String getCommonTags() {
        return commonTags;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
