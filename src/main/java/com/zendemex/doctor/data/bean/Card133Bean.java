package com.zendemex.doctor.data.bean;

public class Card133Bean {
    public int recommendType;
    public int recommend;
    public String commonTags;
    public String scheme;
    public String title;
    public String content;
    public String recommendText;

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
