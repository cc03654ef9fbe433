/*
 * Plain data bean for a system message, filled through its public fields and read through getters.
 * ContentBean nests the message body, and the class holds no logic of its own.
 */
package com.zendemex.doctor.bean;

import com.zendemex.base.bean.UserBean;

import java.util.List;

/**
 * A system message: who sent it, when, its title and content.
 */
public class MessageDetailBean {

    public UserBean author;
    public long createTime;
    public String title;
    public ContentBean content;

    public UserBean getAuthor() {
        return author;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTitle() {
        return title;
    }

    public ContentBean getContent() {
        return content;
    }

    /**
     * The body of the message: its cover images, its text, and jumpUrl and scheme, both kept as
     * plain strings.
     */
    public static class ContentBean {

        public List<CoversBean> covers;
        public String text;
        public String jumpUrl;
        public String scheme;

        public List<CoversBean> getCovers() {
            return covers;
        }

        public String getText() {
            return text;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getScheme() {
            return scheme;
        }
    }
}
