package com.zendemex.doctor.bean;

import java.io.Serializable;

/**
 * A record text written by the consultant: type names the record field, content is the text.
 */
public class WriteContentResultBean implements Serializable {

    public String type;
    public String content;

    public WriteContentResultBean(String type, String content) {
        this.type = type;
        this.content = content;
    }
}
