package com.zendemex.doctor.data.bean;

/**
 * Card 303: a case record: status text, titles, the scheme that edits it and the visitor's record
 * count.
 */
public class Card303Bean {

    public String statusStr;
    public String title;
    public String subTitle;
    public String modifyRecordScheme;
    public int count;
}
