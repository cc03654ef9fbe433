package com.zendemex.doctor.data.bean;

public class Card301Bean {
    public String userName;
    public String recordOverIcon;
    public String recordScheme;
    public String visitorDetailScheme;
    public int recordStatus;
    public int hasRecordCount;
    public int recordCount;
}
