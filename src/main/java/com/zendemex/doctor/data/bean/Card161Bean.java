package com.zendemex.doctor.data.bean;

public class Card161Bean {
    public String serviceName;
    public String patientName;
    public String serviceTime;
    public String scheme;
    public String addCaseScheme;
    public int serviceType;
    public int status;
    public long startTime;
}
