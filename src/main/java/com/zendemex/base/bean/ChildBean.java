/*
 * Holds one child record that Gson fills from JSON and that moves between Android components as a
 * Parcelable. Identity rests on id alone: equals and hashCode read no other field, so two beans
 * with the same id match in sets and maps even if their other fields differ. CREATOR rebuilds
 * instances through the Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.zendemex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * 宝宝相关的类
 * <p>
 * id、名字、头像、出生日期、性别等
 */

public class ChildBean implements Parcelable {

    public ChildBean() {
    }

    @SerializedName("avatars")
    public CoverBean avatars;
    @SerializedName("birthday")
    public long birthday;
    /**
     * The JSON key is childId, while the field, getter and setter all use id.
     */
    @SerializedName("childId")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("sex")
    public int sex;


    @Override
    public boolean equals(@Nullable Object obj) {

        // A null id makes equals return false for every argument, even this same object, because
        // this test runs before the identity check.
        if (id == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ChildBean)) {
            return false;
        }

        return id.equals(((ChildBean) obj).id);
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0; this stays consistent with equals because a bean with a null id
        // never equals anything.
        return id == null ? 0 : id.hashCode();
    }

    public CoverBean getAvatars() {
        return avatars;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    public void setAvatars(CoverBean avatars) {
        this.avatars = avatars;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, avatars, birthday, sex) is the Parcel layout; the Parcel
        // constructor reads the same sequence.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeParcelable(this.avatars, flags);
        dest.writeLong(this.birthday);
        dest.writeInt(this.sex);
    }

    public ChildBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // The CoverBean class loader lets readParcelable find that class; a null avatars written
        // by writeParcelable reads back as null.
        this.avatars = in.readParcelable(CoverBean.class.getClassLoader());
        this.birthday = in.readLong();
        this.sex = in.readInt();
    }

    public static final Parcelable.Creator<ChildBean> CREATOR = new Parcelable.Creator<ChildBean>() {
        @Override
        public ChildBean createFromParcel(Parcel source) {
            return new ChildBean(source);
        }

        @Override
        public ChildBean[] newArray(int size) {
            return new ChildBean[size];
        }
    };
}
