package com.zendemex.doctor.data.bean;

import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/**
 * Card 147: a wallet bill row: who, what, when (text), billType, amount (transferType 1 out), the
 * balance after it and the scheme it opens.
 */
public class Card147Bean {

    public List<CoversBean> covers;
    public String title;
    public String content;
    public String createTime;
    public int billType;
    public double price;
    public int transferType;
    public double balance;
    public String scheme;
}
