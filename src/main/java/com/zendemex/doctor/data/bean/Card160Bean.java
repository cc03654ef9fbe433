package com.zendemex.doctor.data.bean;

public class Card160Bean {
    public String serviceIcon;
    public String patientName;
    public String startTimeFormat;
    public String caseId;
    public String scheme;
    public int serviceType;
    public int interrogationStatus;
    public boolean isCase;
    public long startTime;
}
