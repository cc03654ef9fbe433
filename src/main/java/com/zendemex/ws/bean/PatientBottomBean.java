package com.zendemex.ws.bean;

/** A patient of the doctor (search result / visitor row). */
public class PatientBottomBean {
    public String userId;
    public String nickName;
    public String avatar;
    public String sex;
    public int age;
    public String mobile;
}
