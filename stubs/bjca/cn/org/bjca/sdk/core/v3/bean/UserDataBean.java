// Stand-in for the BJCA e-signature SDK, which no registry serves: there is no certificate service here, so calls answer what happened; only what this app calls.
package cn.org.bjca.sdk.core.v3.bean;

import java.io.Serializable;

public class UserDataBean implements Serializable {
    private final String openId;
    private final String userName;
    private final String startTime;
    private final String endTime;
    private final String nowTime;
    private final boolean existsStamp;
    private final boolean deviceFit;
    private final int certUpdateTipDay;

    public UserDataBean(String openId, String userName, String startTime, String endTime, String nowTime,
                        boolean existsStamp, boolean deviceFit, int certUpdateTipDay) {
        this.openId = openId;
        this.userName = userName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.nowTime = nowTime;
        this.existsStamp = existsStamp;
        this.deviceFit = deviceFit;
        this.certUpdateTipDay = certUpdateTipDay;
    }
}
