package com.zendemex.doctor.data.bean;

/**
 * Card 161: a consult of the consultant's list: service name and type (2, 3 or voice), visitor,
 * start (ms, 0 unknown), service time text, status (1 to write the case) and the schemes.
 */
public class Card161Bean {

    public String serviceName;
    public int serviceType;
    public String patientName;
    public long startTime;
    public String serviceTime;
    public int status;
    public String scheme;
    public String addCaseScheme;
}
