/*
 * Carries seven values of a third-party account between Android components as a Parcelable: the
 * public constructor fills them, writeToParcel flattens them, and CREATOR rebuilds them through
 * the protected Parcel constructor.
 */
package com.zendemex.doctor.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Third-party account data carried into the bind-phone step.
 */
public class WxTransBean implements Parcelable {

    public String uid;
    public String openId;
    public String nick;
    public int type;
    public int gender;
    public String headface;
    public int isClear;

    public WxTransBean(String uid, String openId, String nick, int type, int gender, String headface, int isClear) {
        this.uid = uid;
        this.openId = openId;
        this.nick = nick;
        this.type = type;
        this.gender = gender;
        this.headface = headface;
        this.isClear = isClear;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three strings, two ints, a string, an int;
     * reordering either side shifts every later value.
     */
    protected WxTransBean(Parcel in) {
        this.uid = in.readString();
        this.openId = in.readString();
        this.nick = in.readString();
        this.type = in.readInt();
        this.gender = in.readInt();
        this.headface = in.readString();
        this.isClear = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.openId);
        dest.writeString(this.nick);
        dest.writeInt(this.type);
        dest.writeInt(this.gender);
        dest.writeString(this.headface);
        dest.writeInt(this.isClear);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds the unparceling factory by this public static name; newArray gives an array of
     * nulls.
     */
    public static final Creator<WxTransBean> CREATOR = new Creator<WxTransBean>() {
        @Override
        public WxTransBean createFromParcel(Parcel source) {
            return new WxTransBean(source);
        }

        @Override
        public WxTransBean[] newArray(int size) {
            return new WxTransBean[size];
        }
    };
}
