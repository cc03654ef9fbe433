package com.zendemex.doctor.bean;

/**
 * Result of a WeChat authorisation: type 100 granted, 101 cancelled, 102 denied; code is the auth code.
 */
public class WXEntryEvent {

    public int type;
    public String code;

    public WXEntryEvent(int type, String code) {
        this.type = type;
        this.code = code;
    }
}
