/*
 * One patient case as plain fields: patient and department details, diagnosis text and code, edit
 * and save flags, and nested lists of PrescriptionBean and ConsultCardBean entries.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class PatientCaseBean {
    public int caseId;
    public int patientAge;
    public long orderId;
    public String patientName;
    public String patientSex;
    public String deptName;
    public String createTime;
    public String remark;
    public String diagnosisResult;
    public String diagnosisResultCode;
    public boolean canEdit;
    public boolean canSave;
    public List<PrescriptionBean> scenarioNameList;
    public List<ConsultCardBean> consultantList;
}
