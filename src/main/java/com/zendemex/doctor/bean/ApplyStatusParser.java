package com.zendemex.doctor.bean;

/**
 * Review state of the consultant's application: status 0 passed, 1 in progress, -1 failed;
 * applyStep 1 info to fill, 2 in review, 3 interview.
 */
public class ApplyStatusParser {

    public int status;
    public int applyStep;
    public String wx;
    public String wxTips;
    public String submitAudit;
    public String summary;
    public long updateTime;

    public int getStatus() {
        return status;
    }

    public int getApplyStep() {
        return applyStep;
    }

    public String getWx() {
        return wx;
    }

    public String getWxTips() {
        return wxTips;
    }

    public String getSubmitAudit() {
        return submitAudit;
    }

    public String getSummary() {
        return summary;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
