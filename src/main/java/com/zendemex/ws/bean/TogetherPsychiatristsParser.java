/*
 * Name, mobile number and company of one psychiatrist entry, all strings assigned by the
 * constructor.
 */
package com.zendemex.ws.bean;

public class TogetherPsychiatristsParser {
    public String name;
    public String mobile;
    public String company;

    public TogetherPsychiatristsParser(String name, String mobile, String company) {
        this.name = name;
        this.mobile = mobile;
        this.company = company;
    }
}
