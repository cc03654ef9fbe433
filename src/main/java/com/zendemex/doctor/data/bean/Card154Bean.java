package com.zendemex.doctor.data.bean;

public class Card154Bean {
    public int showType;
}
