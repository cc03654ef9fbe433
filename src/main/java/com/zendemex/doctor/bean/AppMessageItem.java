package com.zendemex.doctor.bean;

/**
 * A notification of the message list: id, title, time (ms) and content.
 */
public class AppMessageItem {

    public String id;
    public String title;
    public long createTime;
    public AppMessageContentItem content;
}
