package com.zendemex.doctor.bean;

import com.zendemex.im.entity.MessageExtBean;

/**
 * What a scale page hands to the app: whether to show a button, and the message (d) to open a
 * chat with.
 */
public class ScaleToImBean {

    public boolean show;
    public MessageExtBean d;

    public boolean isShow() {
        return show;
    }

    public MessageExtBean getD() {
        return d;
    }
}
