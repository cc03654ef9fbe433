package com.zendemex.doctor.data.bean;

public class Card157Bean {
    public String title;
    public String tips;
    public String scheme;
    public int showType;
}
