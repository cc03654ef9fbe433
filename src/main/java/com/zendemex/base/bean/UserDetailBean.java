/*
 * Adds profile details to the user bean and extends its parcel format. The superclass's four
 * fields come first, then sex, birthday, signature, haspw and the role object, so reading and
 * writing must keep that order.
 */
package com.zendemex.base.bean;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user with profile details: sex (1 male, 2 female), birthday in milliseconds, signature,
 * whether a password is set and the role carried in extObj.
 */
public class UserDetailBean extends UserBean {
    @Expose
    @SerializedName("sex")
    public int sex;
    @Expose
    @SerializedName("birthday")
    public long birthday;
    @Expose
    @SerializedName("signature")
    public String signature;
    @Expose
    @SerializedName("haspw")
    public int haspw;
    @Expose
    @SerializedName("extObj")
    public ExtObj extObj;

    public UserDetailBean() {
    }

    /**
     * super(in) must run first because the superclass's fields lead the parcel.
     */
    protected UserDetailBean(Parcel in) {
        super(in);
        sex = in.readInt();
        birthday = in.readLong();
        signature = in.readString();
        haspw = in.readInt();
        // The role object travels by Java serialization rather than as a Parcelable, so ExtObj
        // must stay Serializable; a null extObj comes back as null.
        extObj = (ExtObj) in.readSerializable();
    }

    /**
     * Hides UserBean.CREATOR, so unparceling through this class builds a UserDetailBean with all
     * its fields filled.
     */
    public static final Creator<UserDetailBean> CREATOR = new Creator<UserDetailBean>() {
        @Override
        public UserDetailBean createFromParcel(Parcel in) {
            return new UserDetailBean(in);
        }

        @Override
        public UserDetailBean[] newArray(int size) {
            return new UserDetailBean[size];
        }
    };

    public int getSex() {
        return sex;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getSignature() {
        return signature;
    }

    public ExtObj getExtObj() {
        return extObj;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(sex);
        dest.writeLong(birthday);
        dest.writeString(signature);
        dest.writeInt(haspw);
        dest.writeSerializable(extObj);
    }

    /**
     * Holds the user's role type and is written whole into the parcel by Java serialization.
     */
    public static class ExtObj implements Serializable {
        @Expose
        @SerializedName("roleType")
        public int roleType;

        public int getRoleType() {
            return roleType;
        }
    }
}
