package com.zendemex.doctor.bean;

/**
 * A complaint/report reason: code sent to the server, value shown; select marks the picked one.
 */
public class ReportItemBean {

    public String code;
    public String value;
    public boolean select;
}
