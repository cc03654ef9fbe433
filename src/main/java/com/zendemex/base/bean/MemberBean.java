/*
 * Adds account and login fields to the user detail bean; Gson reads these from JSON, and the bean
 * moves between Android components as a Parcelable. Each field here carries @Expose. With a Gson
 * built to honour only exposed fields, all of them are read, but accessToken, refreshToken and
 * icon are left out when writing JSON. writeToParcel writes the parent's fields first and then
 * this class's fields in a fixed order. The Parcel constructor reads them back in the same order
 * after super(in), so the two must change together.
 */
package com.zendemex.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 家长/用户类
 */
public class MemberBean extends UserDetailBean {

    @Expose
    @SerializedName("consultId")
    public String consultId;
    @Expose
    @SerializedName("newDoctorId")
    public String newDoctorId;
    //用户类型 0-家长 1-专家
    @Expose
    @SerializedName("type")
    public int type;
    @Expose
    @SerializedName("authStatus")
    public int authStatus;
    //'注册类型 wechat：微信 mobile：电话'
    @Expose
    @SerializedName("regType")
    public String regType;
    //是否新用户，是1，否 0
    @Expose
    @SerializedName("isNewUser")
    public int newUser;
    //是否绑定手机号
    @Expose
    @SerializedName("isBindMobile")
    public int bindMobile;
    //更新时间
    @Expose
    @SerializedName("updateTime")
    public long updateTime;
    //创建时间
    @Expose
    @SerializedName("createTime")
    public long createTime;
    //手机号
    @Expose
    @SerializedName("mobile")
    public String mobile;
    @Expose
    @SerializedName("level")
    public int level;
    //国家
    @Expose
    @SerializedName("country")
    public String country;
    //微信信息
    @Expose
    @SerializedName("openid")
    public String openid;

    //微信信息
    @Expose
    @SerializedName("unionid")
    public String unionid;

    @Expose
    @SerializedName("thirdPartyType")
    public String thirdPartyType;

    /**
     * serialize = false: under Gson's excludeFieldsWithoutExposeAnnotation this is read from JSON
     * but not written back out, though writeToParcel still carries it.
     */
    @Expose(serialize = false)
    @SerializedName("accessToken")
    public String accessToken;

    @Expose(serialize = false)
    @SerializedName("refreshtoken")
    public String refreshToken;

    /**
     * Also read-only for Gson. It has a getter but no setter here, so code changes it only through
     * the field.
     */
    @Expose(serialize = false)
    @SerializedName("icon")
    public String icon;

    public String getConsultId() {
        return consultId;
    }

    public String getNewDoctorId() {
        return newDoctorId;
    }

    public int getType() {
        return type;
    }

    public int getAuthStatus() {
        return authStatus;
    }

    /**
     * Overrides only to delegate; the avatar is stored by the parent class.
     */
    @Override
    public CoverBean getAvatar() {
        return super.getAvatar();
    }

    public String getRegType() {
        return regType;
    }

    /**
     * True only when newUser is exactly 1; getNewUser returns the raw int.
     */
    public boolean isNewUser() {
        return newUser == 1;
    }

    public int getNewUser() {
        return newUser;
    }

    /**
     * Despite the is prefix, this returns the raw int. needBindMobile is the boolean form, and it
     * is true only for 1.
     */
    public int isBindMobile() {
        return bindMobile;
    }

    public boolean needBindMobile() {
        return bindMobile == 1;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getMobile() {
        return mobile;
    }

    public int getLevel() {
        return level;
    }

    public String getCountry() {
        return country;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getThirdPartyType() {
        return thirdPartyType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIcon() {
        return icon;
    }

    public void setConsultId(String consultId) {
        this.consultId = consultId;
    }

    public void setNewDoctorId(String newDoctorId) {
        this.newDoctorId = newDoctorId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    /**
     * Delegates straight to the parent setter; nothing extra is stored here.
     */
    @Override
    public void setAvatar(CoverBean avatar) {
        super.setAvatar(avatar);
    }

    public void setBindMobile(int bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setThirdPartyType(String thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public MemberBean() {
    }

    /**
     * Returns 0 because none of the values written below is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first; super(in) in the Parcel constructor must consume exactly what
        // the parent writes, or every later read here shifts.
        super.writeToParcel(dest, flags);
        dest.writeString(this.consultId);
        dest.writeString(this.newDoctorId);
        dest.writeInt(this.type);
        dest.writeInt(this.authStatus);
        dest.writeString(this.regType);
        dest.writeInt(this.newUser);
        dest.writeInt(this.bindMobile);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.createTime);
        dest.writeString(this.mobile);
        dest.writeInt(this.level);
        dest.writeString(this.country);
        dest.writeString(this.openid);
        dest.writeString(this.unionid);
        dest.writeString(this.thirdPartyType);
        // The tokens go into the Parcel even though Gson output skips them, so a parcelled copy
        // still holds them.
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeString(this.icon);
    }

    public MemberBean(Parcel in) {
        // Must come first to mirror writeToParcel, which writes the parent's fields before this
        // class's.
        super(in);
        this.consultId = in.readString();
        this.newDoctorId = in.readString();
        this.type = in.readInt();
        this.authStatus = in.readInt();
        this.regType = in.readString();
        this.newUser = in.readInt();
        this.bindMobile = in.readInt();
        this.updateTime = in.readLong();
        this.createTime = in.readLong();
        this.mobile = in.readString();
        this.level = in.readInt();
        this.country = in.readString();
        this.openid = in.readString();
        this.unionid = in.readString();
        this.thirdPartyType = in.readString();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.icon = in.readString();
    }

    /**
     * Android looks up CREATOR by name on the runtime class, so this field makes a parcelled
     * MemberBean come back as a MemberBean rather than as its parent type.
     */
    public static final Parcelable.Creator<MemberBean> CREATOR = new Parcelable.Creator<MemberBean>() {
        @Override
        public MemberBean createFromParcel(Parcel source) {
            return new MemberBean(source);
        }

        @Override
        public MemberBean[] newArray(int size) {
            return new MemberBean[size];
        }
    };
}
