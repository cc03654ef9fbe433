package com.zendemex.doctor.bean;

/**
 * A visitor's record: personal data, emergency contact, tags (codes and texts) and the consult
 * notes.
 */
public class UserCaseFileBean {

    public String consultName;
    public String note;
    public int sex;
    public int age;
    public String emergencyContactPerson;
    public String emergencyContactPersonPhone;
    public String relationStr;
    public String userType;
    public String userDegree;
    public String userRole;
    public String userTypeStr;
    public String userDegreeStr;
    public String userRoleStr;
    public String consultDesc;
    public String consultPlan;
    public String consultTarget;
    public String userGrowth;
    public String userDisposition;
    public String userAffection;
    public String userFamily;
    public String userHealth;
}
