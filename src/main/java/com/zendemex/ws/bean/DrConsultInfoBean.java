/*
 * Every field is private and exposed only through a getter. With no setters and no constructor
 * beyond the default, none of its own methods can change a value.
 */
package com.zendemex.ws.bean;

import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/** The consultant's workbench head: avatar, name, label, auth status, the two order switches and the service counts. */
public class DrConsultInfoBean {
    private List<CoversBean> covers;
    private long doctorId;
    private boolean recommendDoctor;
    private String nickName;
    private String label;
    private int authStatus;
    private int appointmentStatus;
    private int receive;
    private List<ServiceConsultInfoBean> services;

    public List<CoversBean> getCovers() { return covers; }
    public long getDoctorId() { return doctorId; }
    public boolean isRecommendDoctor() { return recommendDoctor; }
    public String getNickName() { return nickName; }
    public String getLabel() { return label; }
    public int getAuthStatus() { return authStatus; }
    public int getAppointmentStatus() { return appointmentStatus; }
    public int getReceive() { return receive; }
    /**
     * Returns the stored list itself, so changes made through it change this bean.
     */
    public List<ServiceConsultInfoBean> getServices() { return services; }
}
