/*
 * Holds a doctor id and real name, each also returned by a plain getter.
 */
package com.zendemex.ws.bean;

public class SearchConsultBean {
    public String doctorId;
    public String realName;

    public String getDoctorId() {
        return doctorId;
    }

    public String getRealName() {
        return realName;
    }
}
