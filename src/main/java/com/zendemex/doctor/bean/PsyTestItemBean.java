package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A psychological test of the test list card: cover, titles, testers, status (1 go on, 2 report,
 * 3 pay), prices and the ids its click hands on.
 */
public class PsyTestItemBean {

    public List<CoversBean> covers;
    public String title;
    public String subTitle;
    public int testNum;
    public Integer major;
    public int status;
    public String reportScheme;
    public double price;
    public int payType;
    public int discountStatus;
    public Double discountPrice;
    public String scaleId;
    public String scheme;
    public String orderId;
}
