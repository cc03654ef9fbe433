/*
 * Holds the profile as plain public fields, with getters for only some of them, so the other
 * fields are read directly.
 */
package com.zendemex.base.bean;

import java.util.List;

/**
 * The doctor's profile as edited on the info page.
 */
public class DoctorInfoBean {
    public String doctorId;
    public String newDoctorId;
    public String openId;
    public String name;
    public String avatar;
    public String mobile;
    public String sex;
    public String birthday;
    public String professionalGrade;
    public String depts;
    public String areasDescription;
    public String content;
    public List<DoctorTagBean> areasList;
    public List<EducationsParser> eduction;

    public String getDoctorId() {
        return doctorId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMobile() {
        return mobile;
    }
}
