package com.zendemex.doctor.data.bean;

/**
 * Card 158: an order of the order list: service icon, status, subject (处方, 咨询 or other), who,
 * what, duration text, pay time (ms), price and the scheme it opens.
 */
public class Card158Bean {

    public String serviceIcon;
    public String orderStatusName;
    public int orderStatus;
    public String subject;
    public String nickName;
    public String goodsName;
    public String serviceDesc;
    public String description;
    public long payTime;
    public double orderPrice;
    public String scheme;
}
