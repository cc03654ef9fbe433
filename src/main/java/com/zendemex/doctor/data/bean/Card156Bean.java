package com.zendemex.doctor.data.bean;

public class Card156Bean {
    public String title;
    public String icon;
}
