package com.zendemex.doctor.data.bean;

public class Card149Bean {
    public String content;
    public int showType;
}
