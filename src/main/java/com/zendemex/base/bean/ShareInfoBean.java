package com.zendemex.base.bean;

import java.io.Serializable;

/**
 * One share target sent with a page: the channel it is meant for and the title, text, link and
 * image to share.
 */
public class ShareInfoBean implements Serializable {
    public String channel;
    public String title;
    public String content;
    public String url;
    public String image;
}
