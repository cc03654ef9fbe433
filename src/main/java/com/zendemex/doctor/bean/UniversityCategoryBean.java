package com.zendemex.doctor.bean;

/**
 * A category tab: its name and the channel id its list is loaded with.
 */
public class UniversityCategoryBean {

    public String name;
    public String channelId;

    public UniversityCategoryBean(String name, String channelId) {
        this.name = name;
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
