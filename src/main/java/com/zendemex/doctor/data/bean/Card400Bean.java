package com.zendemex.doctor.data.bean;

public class Card400Bean {
    public String title;
    public String scheme;
    public int type;
    public int showType;

    public Card400Bean(String title, String scheme, int type, int showType) {
        this.title = title;
        this.scheme = scheme;
        this.type = type;
        this.showType = showType;
    }
}
