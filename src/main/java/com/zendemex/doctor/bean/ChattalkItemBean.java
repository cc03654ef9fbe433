package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A listener of the chat-talk card: avatar, name, id, areas, listens, price, minutes (ms) and how
 * a chat with them opens (talkStatus 0, 1 or 2).
 */
public class ChattalkItemBean {

    public List<CoversBean> covers;
    public String title;
    public long userId;
    public int talkStatus;
    public int listenNum;
    public List<String> areas;
    public double price;
    public long duration;
    public String scheme;
}
