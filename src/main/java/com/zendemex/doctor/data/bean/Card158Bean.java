package com.zendemex.doctor.data.bean;

public class Card158Bean {
    public String serviceIcon;
    public String orderStatusName;
    public String subject;
    public String nickName;
    public String goodsName;
    public String serviceDesc;
    public String description;
    public String scheme;
    public int orderStatus;
    public long payTime;
    public double orderPrice;
}
