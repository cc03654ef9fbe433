/*
 * Carries the result of a certificate activation step as a serializable bean. It holds a status
 * and message plus ids for the mssp account, phone, app, user and client, a stamp picture and a
 * certificate string. The two-argument constructor suits bare status replies. The seven-argument
 * constructor fills everything except clientId and cert, which only their setters can set.
 */
package cn.org.bjca.sdk.core.inner.bean;

import java.io.Serializable;

public class CertActiveBean implements Serializable {
    public String status;
    public String message;
    public String msspId;
    public String phone;
    public String appId;
    public String userId;
    /**
     * Kept as a string; no encoding is applied or checked in this class.
     */
    public String stampPic;
    public String clientId;
    public String cert;

    public CertActiveBean() {
    }

    /**
     * Leaves every identifier field null.
     */
    public CertActiveBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * clientId and cert stay null here and must be set separately if needed.
     */
    public CertActiveBean(String status, String message, String msspId, String phone, String appId, String userId, String stampPic) {
        this.status = status;
        this.message = message;
        this.msspId = msspId;
        this.phone = phone;
        this.appId = appId;
        this.userId = userId;
        this.stampPic = stampPic;
    }

    public String getAppId() {
        return appId;
    }

    public String getCert() {
        return cert;
    }

    public String getClientId() {
        return clientId;
    }

    public String getMessage() {
        return message;
    }

    public String getMsspId() {
        return msspId;
    }

    public String getPhone() {
        return phone;
    }

    public String getStampPic() {
        return stampPic;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsspId(String msspId) {
        this.msspId = msspId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStampPic(String stampPic) {
        this.stampPic = stampPic;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
