package com.zendemex.doctor.data.bean;

import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/**
 * Card 134: a robot recommendation tile (cover, title, introduction, avatar for types 2 and 3);
 * recommendType 1 hands over to a person, 5 plays songs of commonTags, else opens scheme.
 */
public class Card134Bean {

    public int recommendType;
    public String title;
    public String introduce;
    public String headerUrl;
    public List<CoversBean> covers;
    public String commonTags;
    public String scheme;

    public int getRecommendType() {
        return recommendType;
    }

    public String getCommonTags() {
        return commonTags;
    }

    public String getScheme() {
        return scheme;
    }
}
