package com.zendemex.doctor.data.bean;

public class Card302Bean {
    public int consultType;
    public int num;
    public int recordStatus;
    public String consultTimeStr;
    public String node;
    public String recordScheme;
}
