/*
 * Holds one inquiry's full detail. It covers patient and guardian data, prior consultation
 * organisation, diagnosis and time, complaint, images, allergy and history, department and
 * diagnosis result, times, status codes, scheme strings, prescriptions and consultant cards. Every
 * field is public and most also have a plain getter. patientId and the three scheme strings have
 * none, so they are read as fields.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class MyInquiryDetailBean {
    public long patientId;
    /**
     * startTime and startTimeZero are both raw longs, and startTimeFormat holds a separate text
     * form, so changing one does not update the others.
     */
    public long startTime;
    public long startTimeZero;
    public int age;
    public int dateType;
    public int interrogationStatus;
    public int serviceType;
    public String patientName;
    /**
     * Sex is text here, while CaseEntity keeps it as an int.
     */
    public String sex;
    public String guardianName;
    public String guardianMobile;
    public String guardianRel;
    public String consultOrg;
    public String consultDiagnosis;
    public String consultTime;
    public String chiefComplaint;
    /**
     * images is one string rather than a list, so any splitting is up to whoever reads it.
     */
    public String images;
    public String startTimeFormat;
    public String drugAllergy;
    public String medicalHistory;
    public String remark;
    public String treatmentTime;
    public String deptName;
    public String diagnosisResult;
    public String inRoomSchemeD;
    public String toPatientScheme;
    public String orderDetailScheme;
    public List<PrescriptionBean> scenarioNameList;
    public List<ConsultCardBean> consultantList;

    public long getStartTimeZero() {
        return startTimeZero;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDateType() {
        return dateType;
    }

    public int getInterrogationStatus() {
        return interrogationStatus;
    }

    public String getPatientName() {
        return patientName;
    }

    public int getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public String getGuardianMobile() {
        return guardianMobile;
    }

    public String getGuardianRel() {
        return guardianRel;
    }

    public String getConsultOrg() {
        return consultOrg;
    }

    public String getConsultDiagnosis() {
        return consultDiagnosis;
    }

    public String getConsultTime() {
        return consultTime;
    }

    public String getChiefComplaint() {
        return chiefComplaint;
    }

    public String getImages() {
        return images;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getStartTimeFormat() {
        return startTimeFormat;
    }

    public String getDrugAllergy() {
        return drugAllergy;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public String getRemark() {
        return remark;
    }

    public String getTreatmentTime() {
        return treatmentTime;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDiagnosisResult() {
        return diagnosisResult;
    }

    /**
     * Returns the stored list itself, so changes made through it change this bean.
     */
    public List<PrescriptionBean> getScenarioNameList() {
        return scenarioNameList;
    }

    public List<ConsultCardBean> getConsultantList() {
        return consultantList;
    }
}
