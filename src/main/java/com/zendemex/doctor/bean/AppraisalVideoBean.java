/*
 * Passes a video description between screens as a Parcelable. writeToParcel and the Parcel
 * constructor handle video, startTime, duration, width and height in the same order, and CREATOR
 * rebuilds beans from that stream. The class has getters only, so values are set through the
 * public fields.
 */
package com.zendemex.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to show full screen: its url, the part to play (start and length, ms) and its size.
 */
public class AppraisalVideoBean implements Parcelable {

    public String video;
    public long startTime;
    public long duration;
    public int width;
    public int height;

    public AppraisalVideoBean() {
    }

    /**
     * Reads the values in write order. startTime and duration are both longs, so swapping them
     * here would silently mix the two values rather than fail.
     */
    protected AppraisalVideoBean(Parcel in) {
        this.video = in.readString();
        this.startTime = in.readLong();
        this.duration = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
    }

    public String getVideo() {
        return video;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.video);
        dest.writeLong(this.startTime);
        dest.writeLong(this.duration);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate single beans and arrays from a Parcel.
     */
    public static final Creator<AppraisalVideoBean> CREATOR = new Creator<AppraisalVideoBean>() {
        @Override
        public AppraisalVideoBean createFromParcel(Parcel source) {
            return new AppraisalVideoBean(source);
        }

        @Override
        public AppraisalVideoBean[] newArray(int size) {
            return new AppraisalVideoBean[size];
        }
    };
}
