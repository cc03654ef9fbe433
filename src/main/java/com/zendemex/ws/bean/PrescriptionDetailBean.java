/*
 * Holds the detail of one prescription: scenario name, clinical diagnosis and its code, the
 * consultant's name and id, remark, suggestion and drug list. Each getter returns its public field
 * unchanged, so reading through a getter or the field directly gives the same value, null
 * included.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class PrescriptionDetailBean {
    public String scenarioName;
    public String clinicalDiagnosis;
    public String clinicalDiagnosisCode;
    public String consultant;
    public String consultantId;
    public String remark;
    public String suggest;
    public List<DrugBean> drugList;

    public List<DrugBean> getDrugList() {
        return drugList;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public String getClinicalDiagnosis() {
        return clinicalDiagnosis;
    }

    public String getClinicalDiagnosisCode() {
        return clinicalDiagnosisCode;
    }

    public String getConsultant() {
        return consultant;
    }

    public String getConsultantId() {
        return consultantId;
    }

    public String getRemark() {
        return remark;
    }

    public String getSuggest() {
        return suggest;
    }
}
