package com.zendemex.doctor.data.bean;

public class Card303Bean {
    public String statusStr;
    public String title;
    public String subTitle;
    public String modifyRecordScheme;
}
