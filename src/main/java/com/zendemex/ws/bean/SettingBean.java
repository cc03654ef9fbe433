/*
 * Carries a setting type, a success flag and a status, all assigned by the constructor.
 */
package com.zendemex.ws.bean;

public class SettingBean {
    public int type;
    public boolean settingSuccess;
    public int status;

    public SettingBean(int type, boolean settingSuccess, int status) {
        this.type = type;
        this.settingSuccess = settingSuccess;
        this.status = status;
    }
}
