/*
 * Status, message, open id, a certUpdateTipDay count and nested data holding a deviceFit flag.
 */
package com.zendemex.ws.bean;

public class CertInfoBean {
    public String status;
    public String message;
    public String openId;
    public int certUpdateTipDay;
    public Data data;

    public static class Data {
        public boolean deviceFit;
    }
}
