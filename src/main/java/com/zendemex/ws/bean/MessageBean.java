/*
 * Wraps a single ChatCommentBean as its body.
 */
package com.zendemex.ws.bean;

import com.zendemex.im.entity.ChatCommentBean;

public class MessageBean {
    public ChatCommentBean body;
}
