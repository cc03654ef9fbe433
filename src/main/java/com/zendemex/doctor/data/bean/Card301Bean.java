package com.zendemex.doctor.data.bean;

/**
 * Card 301: a visitor of the consultant: name, record state (0 none, 1 some, 2 all with the
 * finished icon), record counts and the schemes of the visitor and of a new record.
 */
public class Card301Bean {

    public String userName;
    public int recordStatus;
    public int hasRecordCount;
    public int recordCount;
    public String recordOverIcon;
    public String visitorDetailScheme;
    public String recordScheme;
}
