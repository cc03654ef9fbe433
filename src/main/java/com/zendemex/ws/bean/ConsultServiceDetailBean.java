/*
 * Detail of one consulting service order: scheme strings for the room, adding a case and the
 * order, patient and emergency contact data, content, time and address, and the numeric age, type,
 * status and start time.
 */
package com.zendemex.ws.bean;

public class ConsultServiceDetailBean {
    public String roomScheme;
    public String addCaseScheme;
    public String orderScheme;
    public String patientName;
    public String patientSex;
    public String emePersonName;
    public String emePersonPhone;
    public String emePersonRelation;
    public String consultContent;
    public String appointmentTime;
    public String addressInfo;
    public int patientAge;
    public int serviceTypeValue;
    public int orderStatus;
    public long startTime;
}
