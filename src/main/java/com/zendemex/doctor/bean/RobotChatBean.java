package com.zendemex.doctor.bean;

import java.util.List;

/**
 * An entry of a robot chat card: title shown, tag sent back when picked, cover images and scheme.
 */
public class RobotChatBean {

    public String title;
    public String tag;
    public List<String> cover;
    public String scheme;

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }
}
