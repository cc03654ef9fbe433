/*
 * One prescription with its patient's name, sex and age, an int status, a scheme text and its drug
 * list.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class PrescriptionBean {
    public String prescriptionId;
    public String scenarioName;
    public String createTime;
    public String scheme;
    public String patientName;
    public String patientSex;
    public int patientAge;
    public int status;
    public List<DrugBean> drugList;
}
