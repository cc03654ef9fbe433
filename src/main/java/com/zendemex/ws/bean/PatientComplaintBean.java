/*
 * Pairs a chief complaint text with its creation time, both strings.
 */
package com.zendemex.ws.bean;

public class PatientComplaintBean {
    public String chiefComplaint;
    public String createTime;
}
