package com.zendemex.doctor.data.bean;

import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/**
 * Card 146: a robot column tile (cover, title, introduction, avatar for types 2 and 3);
 * recommendType 1 or 101 hands over to a person, else opens scheme.
 */
public class Card146Bean {

    public int recommendType;
    public String title;
    public String introduce;
    public String headerUrl;
    public List<CoversBean> covers;
    public String scheme;

    public int getRecommendType() {
        return recommendType;
    }

    public String getScheme() {
        return scheme;
    }
}
