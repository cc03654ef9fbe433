/*
 * Carries a user's ids, nickname and avatar between screens as a Parcelable. The parcel
 * constructor must read fields in the same order that writeToParcel writes them. UserDetailBean
 * extends both by appending its own fields after these four.
 */
package com.zendemex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The public part of a user: ids, nickname and avatar.
 */
public class UserBean implements Parcelable {
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("displayId")
    public String displayId;
    @Expose
    @SerializedName("nickName")
    public String nickName;
    @Expose
    @SerializedName("avatar")
    public CoverBean avatar;

    public UserBean() {
    }

    /**
     * Reads id, displayId, nickName and avatar in the order writeToParcel writes them, so changing
     * one side without the other shifts every later field. The avatar is read with CoverBean's
     * class loader so its Creator can be found.
     */
    protected UserBean(Parcel in) {
        id = in.readString();
        displayId = in.readString();
        nickName = in.readString();
        avatar = in.readParcelable(CoverBean.class.getClassLoader());
    }

    /**
     * Rebuilds users sent through Intents or Bundles. Subclasses declare their own CREATOR so that
     * they come back as their own type.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getDisplayId() {
        return displayId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public CoverBean getAvatar() {
        return avatar;
    }

    public void setAvatar(CoverBean avatar) {
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayId);
        dest.writeString(nickName);
        dest.writeParcelable(avatar, flags);
    }
}
