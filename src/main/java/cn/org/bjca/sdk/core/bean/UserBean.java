/*
 * Builds a user-status result from a network reply. setValues copies status and message from a
 * NetBean, and only when that status is "0" does it fill in the user fields, the stamp flags, the
 * device match and a UserDataBean built from them. success() decides that case from the status
 * field. toJson writes the whole bean with Gson, including public fields such as the deprecated
 * hasStamp.
 */
package cn.org.bjca.sdk.core.bean;

import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.v3.bean.UserDataBean;

import com.google.gson.Gson;

import app.pin.auth.StampManager;

import java.io.Serializable;

public class UserBean implements Serializable {
    public String status, message, userName, startTime, endTime, nowTime, openId;
    public boolean existsStamp, deviceFit;
    @Deprecated
    public boolean hasStamp;
    public UserDataBean data;
    /**
     * setValues overwrites this with the value from DataBean, which also starts at 30 when the
     * reply leaves the field out.
     */
    public int certUpdateTipDay = 30;    //SDK处理，默认值30，服务器有设置的以服务器为准

    public UserBean() {
    }

    /**
     * Compares the device id in the reply with the deviceId entry of the shared network header
     * map. TextUtils.equals treats two nulls as equal, so a missing header and a missing id count
     * as the same device.
     */
    private boolean isSameDeviceId(String deviceId) {
        return TextUtils.equals(NetHeaderManager.getStance().getNetHeaderMap().get("deviceId"), deviceId);
    }

    public int getCertUpdateTipDay() {
        return certUpdateTipDay;
    }

    public UserDataBean getData() {
        return data;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getMessage() {
        return message;
    }

    public String getNowTime() {
        return nowTime;
    }

    public String getOpenId() {
        return openId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDeviceFit() {
        return deviceFit;
    }

    public boolean isExistsStamp() {
        return existsStamp;
    }

    @Deprecated
    public boolean isHasStamp() {
        return hasStamp;
    }

    public void setCertUpdateTipDay(int certUpdateTipDay) {
        this.certUpdateTipDay = certUpdateTipDay;
    }

    public void setData(UserDataBean data) {
        this.data = data;
    }

    public void setDeviceFit(boolean deviceFit) {
        this.deviceFit = deviceFit;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setExistsStamp(boolean existsStamp) {
        this.existsStamp = existsStamp;
    }

    @Deprecated
    public void setHasStamp(boolean hasStamp) {
        this.hasStamp = hasStamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UserBean setValues(NetBean uBean) {
        // A null reply leaves every field untouched and still returns this, so callers can chain
        // the call.
        if (uBean == null) return this;
        setStatus(uBean.getStatus());
        setMessage(uBean.getMessage());
        // Status must be assigned before this check because success() reads that field. For any
        // status other than "0", only status and message change.
        if (success()) {
            DataBean bean = uBean.getDataBean();
            userName = bean.getUserName();
            startTime = bean.getStartDate();
            endTime = bean.getEndDate();
            nowTime = bean.getNowDate();
            openId = bean.getOpenId();
            // The deprecated flag and its replacement both take the same value from the stamp
            // manager.
            hasStamp = existsStamp = StampManager.getInstance().hasStamp();
            certUpdateTipDay = bean.getCertUpdateTipDay();
            deviceFit = isSameDeviceId(bean.getDeviceId());
            // Built last so it captures the values assigned above; moving it earlier would hand it
            // stale fields.
            data = new UserDataBean(openId, userName, startTime, endTime, nowTime, existsStamp, deviceFit, certUpdateTipDay);
        }
        return this;
    }

    /**
     * Example: status "0" gives true, while "1" or null gives false.
     */
    public boolean success() {
        return TextUtils.equals(status, "0");
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
