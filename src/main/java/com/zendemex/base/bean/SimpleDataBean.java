package com.zendemex.base.bean;

/**
 * Small status answer: member type, auth status and doctor id of the account, or the count of
 * valid orders.
 */
public class SimpleDataBean {
    public int type;
    public int authStatus;
    public String doctorId;
    public int validOrderTotal;
}
