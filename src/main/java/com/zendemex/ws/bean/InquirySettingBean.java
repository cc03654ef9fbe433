/*
 * One inquiry fee setting: fee id, type, title, price, number and status, all set by the
 * constructor in that order. The four int parameters share a type, so their order matters.
 */
package com.zendemex.ws.bean;

public class InquirySettingBean {
    public int feeId;
    public int type;
    public String title;
    public double price;
    public int number;
    public int status;

    public InquirySettingBean(int feeId, int type, String title, double price, int number, int status) {
        this.feeId = feeId;
        this.type = type;
        this.title = title;
        this.price = price;
        this.number = number;
        this.status = status;
    }
}
