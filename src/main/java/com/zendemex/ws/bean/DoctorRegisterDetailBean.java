/*
 * A registration record: first-visit and date-type codes, age, the time as both a long and a
 * string, doctor id, patient and guardian details, and a description.
 */
package com.zendemex.ws.bean;

public class DoctorRegisterDetailBean {
    public int isFirstInterrogation;
    public int dateType;
    public int age;
    public long interrogationTime;
    public long doctorId;
    public String patientName;
    public String gender;
    public String guardianName;
    public String guardianRel;
    public String guardianMobile;
    public String description;
    public String interrogationTimeStr;
}
