package com.zendemex.doctor.data.bean;

public class Card130Bean {
    public String title;
    public String tag;
    public boolean select;

    public Card130Bean(String title, String tag, boolean select) {
        this.title = title;
        this.tag = tag;
        this.select = select;
    }
}
