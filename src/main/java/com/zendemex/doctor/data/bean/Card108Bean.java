package com.zendemex.doctor.data.bean;

public class Card108Bean {
    public String title;
}
