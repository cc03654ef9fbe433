/*
 * Carries three image addresses, and can be passed between Android components as a Parcelable. The
 * Parcel constructor reads the fields in the same order s, m, b that writeToParcel writes them.
 */
package com.zendemex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One image in three sizes: s (small), m (middle) and b (big) addresses.
 */
public class CoverBean implements Parcelable {
    @Expose
    @SerializedName("s")
    public String s;
    @Expose
    @SerializedName("m")
    public String m;
    @Expose
    @SerializedName("b")
    public String b;

    public CoverBean() {
    }

    public CoverBean(String s, String m, String b) {
        this.s = s;
        this.m = m;
        this.b = b;
    }

    /**
     * The read order must match writeToParcel exactly; swapping two reads would mix up the image
     * sizes.
     */
    protected CoverBean(Parcel in) {
        s = in.readString();
        m = in.readString();
        b = in.readString();
    }

    public String getS() {
        return s;
    }

    public String getM() {
        return m;
    }

    public String getB() {
        return b;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(s);
        dest.writeString(m);
        dest.writeString(b);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild CoverBean objects and arrays from a
     * Parcel.
     */
    public static final Creator<CoverBean> CREATOR = new Creator<CoverBean>() {
        @Override
        public CoverBean createFromParcel(Parcel in) {
            return new CoverBean(in);
        }

        @Override
        public CoverBean[] newArray(int size) {
            return new CoverBean[size];
        }
    };
}
