package com.zendemex.doctor.bean;

/**
 * A filter option: key names the request parameter, value is sent, text is shown.
 */
public class KeyValueTextBean {

    public String key;
    public String value;
    public String text;
}
