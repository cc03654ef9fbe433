package com.zendemex.doctor.bean;

import java.util.List;

/**
 * The content of a notification: icon, texts, cover, scheme and readStatus (0 unread, 1 read).
 */
public class AppMessageContentItem {

    public String icon;
    public String text;
    public String subTitle;
    public String subMessageText;
    public List<CoversBean> covers;
    public String scheme;
    public int readStatus;
}
