package com.zendemex.doctor.bean;

import java.io.Serializable;

/**
 * The visitor tag codes picked, handed back to the record page.
 */
public class ResultTagBean implements Serializable {

    public String userType;
    public String userDegree;
    public String userRole;

    public ResultTagBean(String userType, String userDegree, String userRole) {
        this.userType = userType;
        this.userDegree = userDegree;
        this.userRole = userRole;
    }
}
