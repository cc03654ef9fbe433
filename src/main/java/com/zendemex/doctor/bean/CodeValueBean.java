package com.zendemex.doctor.bean;

/**
 * A visitor tag option: code sent to the server, value shown.
 */
public class CodeValueBean {

    public int code;
    public String value;
}
