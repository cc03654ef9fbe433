/*
 * One order entry as listed in DoctorWorkOneDayScheduleBean: patient name, service icon and text,
 * times, scheme, gender, age, status and a first flag.
 */
package com.zendemex.ws.bean;

public class DoctorOrderBean {
    public String name;
    public String serviceIcon;
    public String serviceTypeDesc;
    public String appointmentTime;
    public String payTime;
    public String scheme;
    public int gender;
    public int age;
    public int orderStatus;
    public boolean isFirst;
}
