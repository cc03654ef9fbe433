package com.zendemex.doctor.bean;

/**
 * A group of the message list; msgType 2000 is a chat (groupId: the peer), other values system messages.
 */
public class MessageGroupBean {

    public int msgType;
    public String groupId;
    public String title;
    public String icon;
    public String content;
    public String cover;
    public String scheme;
    public long createTime;
    public int unReadCount;
}
