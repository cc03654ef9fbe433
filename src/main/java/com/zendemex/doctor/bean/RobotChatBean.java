package com.zendemex.doctor.bean;

import java.util.List;

/**
 * An entry of a robot chat card: title shown, tag sent back when picked, cover images and scheme; an image card's
 * image and its size in dp.
 */
public class RobotChatBean {

    public String title;
    public String tag;
    public List<String> cover;
    public String scheme;
    public String imgUrl;
    public int w;
    public int h;

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }
}
