package com.zendemex.doctor.data.bean;

/**
 * Card 160: an inquiry of the doctor's list: service icon and type (1 text, 2 voice, 3 video, 7
 * registration), patient, start (ms and text), status (3 done), whether its case is written, and
 * the schemes.
 */
public class Card160Bean {

    public String serviceIcon;
    public int serviceType;
    public String patientName;
    public long startTime;
    public String startTimeFormat;
    public int interrogationStatus;
    public boolean isCase;
    public String caseId;
    public String scheme;
}
