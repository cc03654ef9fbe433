package com.zendemex.doctor.bean;

/**
 * A picked visitor tag: its text and group (0 type, 1 degree, 2 role).
 */
public class SelectTagBean {

    public String value;
    public int type;

    public SelectTagBean(String value, int type) {
        this.value = value;
        this.type = type;
    }
}
