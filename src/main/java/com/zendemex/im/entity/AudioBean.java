/*
 * Carries a voice message's cover, duration and play address, filled by Gson under the serialized
 * names audioCovers, duration and audio, and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor form a pair that must stay in step, and CREATOR hands
 * incoming parcels to that constructor.
 */
package com.zendemex.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zendemex.doctor.bean.CoversBean;

/**
 * 语音消息封装
 */
public class AudioBean implements Parcelable {

    @Expose
    @SerializedName("audioCovers")
    public CoversBean cover;
    @Expose
    @SerializedName("duration")
    public long duration; // 语音时长
    @Expose
    @SerializedName("audio")
    public String playUrl; // 语音地址

    public AudioBean() {
    }

    public CoversBean getCover() {
        return cover;
    }

    public long getDuration() {
        return duration;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setCover(CoversBean cover) {
        this.cover = cover;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is duration, playUrl, cover rather than the declaration order. The
        // Parcel constructor reads in exactly this order, so a new field has to be appended in
        // both places at the same position.
        dest.writeLong(this.duration);
        dest.writeString(this.playUrl);
        dest.writeParcelable(this.cover, flags);
    }

    public AudioBean(Parcel in) {
        this.duration = in.readLong();
        this.playUrl = in.readString();
        this.cover = in.readParcelable(CoversBean.class.getClassLoader());
    }

    public static final Creator<AudioBean> CREATOR = new Creator<AudioBean>() {
        @Override
        public AudioBean createFromParcel(Parcel source) {
            return new AudioBean(source);
        }

        @Override
        public AudioBean[] newArray(int size) {
            return new AudioBean[size];
        }
    };
}
