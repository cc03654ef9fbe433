/*
 * Holds the login payload that Gson writes to JSON. The constructor fills the login id, token and
 * sid, and fixes from to "android" and tokenType to 0. The Java field did travels under the JSON
 * key "loginId", so wire names differ from field names. The nested ImUserBean carries the user
 * profile in imUser. It has no @SerializedName annotations, so its JSON keys are the Java field
 * names themselves.
 */
package com.zendemex.doctor.im.bean;

import com.google.gson.annotations.SerializedName;

public class LoginBean {

    /**
     * Read and written as "loginId"; renaming the Java field does not change the wire key, but
     * changing the annotation does.
     */
    @SerializedName("loginId")
    public String did;

    @SerializedName("token")
    public String token;

    @SerializedName("sid")
    public String sid;

    @SerializedName("from")
    public String from;

    /**
     * Set to 0 explicitly in the constructor, which also matches the int default; setTokenType is
     * the only way to send another value.
     */
    @SerializedName("tokenType")
    public int tokenType;

    /**
     * Placeholder defaults sent with every login unless the public fields are reassigned.
     */
    @SerializedName("appId")
    public String appId = "YOUR_APP_ID";

    @SerializedName("clientAppId")
    public String clientAppId = "YOUR_CLIENT_APP_ID";

    /**
     * Never set by the constructor, so it stays null unless setImUser is called or Gson fills it
     * when reading a response.
     */
    @SerializedName("imUser")
    public ImUserBean imUser;

    public LoginBean(String did, String token, String sid) {
        super();
        this.did = did;
        this.from = "android";
        this.tokenType = 0;
        this.token = token;
        this.sid = sid;
    }

    public String getDid() {
        return did;
    }

    public String getFrom() {
        return from;
    }

    public ImUserBean getImUser() {
        return imUser;
    }

    public String getSid() {
        return sid;
    }

    public String getToken() {
        return token;
    }

    public int getTokenType() {
        return tokenType;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setImUser(ImUserBean imUser) {
        this.imUser = imUser;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    /**
     * Without annotations, JSON keys equal the field names such as "nickName" or "imUserId", so
     * renaming a field silently changes the wire format. Being a static nested class, Gson can
     * create it without an outer LoginBean.
     */
    public static class ImUserBean {

        public String avatar;

        public String nickName;

        public int gender;

        /**
         * Boxed, so a missing birthday reads as null, while the int fields gender and roleType
         * read as 0 when absent and cannot be told apart from a real 0.
         */
        public Long birthday;

        public int roleType;

        public String displayName;

        public String imUserId;

        public String getAvatar() {
            return avatar;
        }

        public Long getBirthday() {
            return birthday;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getGender() {
            return gender;
        }

        public String getImUserId() {
            return imUserId;
        }

        public String getNickName() {
            return nickName;
        }

        public int getRoleType() {
            return roleType;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setBirthday(Long birthday) {
            this.birthday = birthday;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setImUserId(String imUserId) {
            this.imUserId = imUserId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }
    }
}
