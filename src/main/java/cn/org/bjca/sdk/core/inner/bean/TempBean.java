/*
 * Temporarily holds the ids tied to one operation: an open id, user id, app id, mssp id and phone
 * number plus an int business id. It can be written out through JsonUtils.
 */
package cn.org.bjca.sdk.core.inner.bean;

import cn.org.bjca.sdk.core.utils.JsonUtils;

import java.io.Serializable;

/**
 * 临时存储
 */
public class TempBean implements Serializable {
    public String openId;
    public String userId;
    public int businessId;
    public String appId;
    public String phoneNum;
    public String msspId;

    /**
     * Compares by int value only. Example: a stored businessId of 3 matches equalsBusiness(3) and
     * no other number, and a bean whose id was never set holds 0.
     */
    public boolean equalsBusiness(int businessId) {
        return this.businessId == businessId;
    }

    public String getAppId() {
        return appId;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getMsspId() {
        return msspId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setMsspId(String msspId) {
        this.msspId = msspId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String toJson() {
        return JsonUtils.getJsonFromObject(this);
    }
}
