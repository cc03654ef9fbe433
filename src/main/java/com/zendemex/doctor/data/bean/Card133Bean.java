package com.zendemex.doctor.data.bean;

/**
 * Card 133: a robot recommendation row (recommend != 0 shows recommendText as a label);
 * recommendType 1 hands over to a person, 5 plays songs of commonTags, else opens scheme.
 */
public class Card133Bean {

    public String title;
    public String content;
    public int recommend;
    public String recommendText;
    public int recommendType;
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
