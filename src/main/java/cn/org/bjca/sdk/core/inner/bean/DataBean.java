/*
 * Serves as the typed form of a reply's data payload. NetBean.getDataBean turns the raw payload
 * into JSON and back into this class, and UserBean.setValues reads its dates, user name, open id,
 * device id and tip-day count. The fields cover identity, certificate, stamp, PIN, business and
 * signing-batch details, so a single reply usually fills only some of them and leaves the rest at
 * Java defaults. Two nested types hold agreement list entries and a self-sign session.
 */
package cn.org.bjca.sdk.core.inner.bean;

import java.io.Serializable;
import java.util.List;

public class DataBean implements Serializable {

    /**
     * Is false when a reply leaves it out, as are hasCert and selfSign.
     */
    public boolean enableCertUpdate;
    public String cardNum;
    public String cardType;
    /**
     * Separate from phoneNum; both are plain strings, and this class never copies one into the
     * other.
     */
    public String phone;
    public String sex;
    public String name;
    public String nowDate;
    public String startDate;
    public String endDate;
    public String authCode;
    public String clientId;
    public String userId;
    public String userName;
    public String msspAppId;
    public String openId;
    public String phoneNum;
    public String idTypeDes;
    public String stampPic;
    /**
     * UserBean.setValues compares this with the deviceId request header to decide deviceFit.
     */
    public String deviceId;
    public boolean hasCert;
    public boolean selfSign;
    public String stamp;
    public String stampType;
    public String stampSigned;
    public String unit;
    public String pin;
    /**
     * Separate from pin; this class does no conversion between the two.
     */
    public String pinForNet;
    public String type;
    /**
     * Spelled as it stands. Gson matches JSON keys against field names by default, so renaming the
     * field would stop the matching value from being read.
     */
    public String bussinessId;
    public String businessGroupId;
    /**
     * Stays null unless the reply sends it, so callers should not assume an empty list; the same
     * holds for failureUniqueIds.
     */
    public List<String> uniqueIds;
    public List<String> failureUniqueIds;
    /**
     * Gson builds each entry from a JSON object into a DataListBean.
     */
    public List<DataListBean> list;
    /**
     * Is 0 when the reply leaves it out.
     */
    public int signTotal;
    public String submitSignResultType;
    public String description;
    /**
     * Holds a SelfSignBean, which is a non-static inner class, so each instance belongs to an
     * enclosing DataBean.
     */
    public SelfSignBean selfSignSession;
    /**
     * Gson creates this class through the no-argument constructor, so this initializer still
     * applies when the JSON has no such key, and UserBean then receives 30.
     */
    public int certUpdateTipDay = 30;    //SDK处理，默认值30，服务器有设置的以服务器为准
    /**
     * The element type is Object, so Gson fills the list with generic maps, lists, strings,
     * numbers or booleans rather than typed beans.
     */
    public List<Object> certList;

    /**
     * Needed for creating instances without arguments, as getDataBean does when the payload is
     * missing or has the wrong shape.
     */
    public DataBean() {
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getBusinessGroupId() {
        return businessGroupId;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this bean; getUniqueIds
     * and getList behave the same way.
     */
    public List<Object> getCertList() {
        return certList;
    }

    public int getCertUpdateTipDay() {
        return certUpdateTipDay;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<String> getFailureUniqueIds() {
        return failureUniqueIds;
    }

    public String getIdTypeDes() {
        return idTypeDes;
    }

    public List<DataListBean> getList() {
        return list;
    }

    public String getMsspAppId() {
        return msspAppId;
    }

    public String getName() {
        return name;
    }

    public String getNowDate() {
        return nowDate;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPin() {
        return pin;
    }

    public String getPinForNet() {
        return pinForNet;
    }

    public SelfSignBean getSelfSignSession() {
        return selfSignSession;
    }

    public String getSex() {
        return sex;
    }

    public int getSignTotal() {
        return signTotal;
    }

    public String getStamp() {
        return stamp;
    }

    public String getStampPic() {
        return stampPic;
    }

    public String getStampSigned() {
        return stampSigned;
    }

    public String getStampType() {
        return stampType;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSubmitSignResultType() {
        return submitSignResultType;
    }

    public String getType() {
        return type;
    }

    public List<String> getUniqueIds() {
        return uniqueIds;
    }

    public String getUnit() {
        return unit;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isEnableCertUpdate() {
        return enableCertUpdate;
    }

    public boolean isHasCert() {
        return hasCert;
    }

    public boolean isSelfSign() {
        return selfSign;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setBusinessGroupId(String businessGroupId) {
        this.businessGroupId = businessGroupId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCertList(List<Object> certList) {
        this.certList = certList;
    }

    public void setCertUpdateTipDay(int certUpdateTipDay) {
        this.certUpdateTipDay = certUpdateTipDay;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnableCertUpdate(boolean enableCertUpdate) {
        this.enableCertUpdate = enableCertUpdate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFailureUniqueIds(List<String> failureUniqueIds) {
        this.failureUniqueIds = failureUniqueIds;
    }

    public void setHasCert(boolean hasCert) {
        this.hasCert = hasCert;
    }

    public void setIdTypeDes(String idTypeDes) {
        this.idTypeDes = idTypeDes;
    }

    public void setList(List<DataListBean> list) {
        this.list = list;
    }

    public void setMsspAppId(String msspAppId) {
        this.msspAppId = msspAppId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNowDate(String nowDate) {
        this.nowDate = nowDate;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinForNet(String pinForNet) {
        this.pinForNet = pinForNet;
    }

    public void setSelfSign(boolean selfSign) {
        this.selfSign = selfSign;
    }

    public void setSelfSignSession(SelfSignBean selfSignSession) {
        this.selfSignSession = selfSignSession;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSignTotal(int signTotal) {
        this.signTotal = signTotal;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setStampPic(String stampPic) {
        this.stampPic = stampPic;
    }

    public void setStampSigned(String stampSigned) {
        this.stampSigned = stampSigned;
    }

    public void setStampType(String stampType) {
        this.stampType = stampType;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSubmitSignResultType(String submitSignResultType) {
        this.submitSignResultType = submitSignResultType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Static nested type for agreement entries: a display name and a URL string, neither of which
     * is checked here.
     */
    public static class DataListBean implements Serializable {
        public String agreementUrl;
        public String agreementName;

        public String getAgreementName() {
            return agreementName;
        }

        public String getAgreementUrl() {
            return agreementUrl;
        }

        public void setAgreementName(String agreementName) {
            this.agreementName = agreementName;
        }

        public void setAgreementUrl(String agreementUrl) {
            this.agreementUrl = agreementUrl;
        }
    }

    /**
     * Non-static inner class, so creating one needs an enclosing DataBean, as in outer.new
     * SelfSignBean(). It holds a client id and name, an end time string and a list of tags.
     */
    public class SelfSignBean implements Serializable {
        public String clientId;
        public String endTime;
        public String clientName;
        /**
         * Null until set; no empty list is created by default.
         */
        public List<String> sysTags;

        public SelfSignBean() {
        }

        public String getClientId() {
            return clientId;
        }

        public String getClientName() {
            return clientName;
        }

        public String getEndTime() {
            return endTime;
        }

        public List<String> getSysTags() {
            return sysTags;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setSysTags(List<String> sysTags) {
            this.sysTags = sysTags;
        }
    }
}
