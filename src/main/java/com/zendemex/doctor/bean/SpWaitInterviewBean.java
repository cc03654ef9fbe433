/*
 * Four values set once by the constructor and read back through getters; the fields are also
 * public, so callers may change them directly.
 */
package com.zendemex.doctor.bean;

/**
 * The consultant's application state as kept in preferences (key wait_interview).
 */
public class SpWaitInterviewBean {

    public int status;
    public int applyStep;
    public String wxCode;
    public String wxTips;

    /**
     * Stores each argument as given with no check, so wxCode and wxTips may be null.
     */
    public SpWaitInterviewBean(int status, int applyStep, String wxCode, String wxTips) {
        this.status = status;
        this.applyStep = applyStep;
        this.wxCode = wxCode;
        this.wxTips = wxTips;
    }

    public int getStatus() {
        return status;
    }

    public int getApplyStep() {
        return applyStep;
    }

    public String getWxCode() {
        return wxCode;
    }

    public String getWxTips() {
        return wxTips;
    }
}
