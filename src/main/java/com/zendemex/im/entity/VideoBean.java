/*
 * Carries a video message's cover address, multi-size covers, play address, pixel size, duration
 * and a start time. Gson reads these from JSON under the serialized names shown, and the object
 * passes between Android components as a Parcelable. The Parcel constructor reads back the seven
 * values in the order writeToParcel writes them, and CREATOR routes parcels to that constructor.
 */
package com.zendemex.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zendemex.doctor.bean.CoversBean;

/**
 * 视频消息封装
 */
public class VideoBean implements Parcelable {
    @Expose
    @SerializedName("videoCover")
    public String cover; // 封面图像
    @Expose(serialize = false)
    @SerializedName("videoCovers")
    public CoversBean covers; // 封面多尺寸图像
    @Expose
    @SerializedName("duration")
    public long duration; // 时长
    @Expose
    @SerializedName("video")
    public String video; // 视频地址
    @Expose
    @SerializedName("w")
    public int width;
    @Expose
    @SerializedName("h")
    public int height;

    @Expose(serialize = false, deserialize = false)
    public long startTime; // 开始时间

    public VideoBean(String cover, String video) {
        this.cover = cover;
        this.video = video;
    }

    /**
     * Fields not passed in keep their defaults: covers stays null and width and height stay 0.
     */
    public VideoBean(String cover, String video, long startTime, long duration) {
        this.cover = cover;
        this.video = video;
        this.startTime = startTime;
        this.duration = duration;
    }

    public VideoBean() {
    }

    public String getCover() {
        return cover;
    }

    public CoversBean getCovers() {
        return covers;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getVideo() {
        return video;
    }

    public int getWidth() {
        return width;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCovers(CoversBean covers) {
        this.covers = covers;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // covers goes through writeParcelable, which also records a null, so a VideoBean without
        // covers reads back with covers null.
        dest.writeString(this.cover);
        dest.writeParcelable(this.covers, flags);
        dest.writeString(this.video);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
        dest.writeLong(this.startTime);
    }

    public VideoBean(Parcel in) {
        this.cover = in.readString();
        this.covers = in.readParcelable(CoversBean.class.getClassLoader());
        this.video = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
        this.startTime = in.readLong();
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
