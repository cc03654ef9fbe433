package com.zendemex.base.bean;

/**
 * Outcome of saving one part of the doctor's profile; type names the part.
 */
public class SaveDoctorBean {
    public String type;
    public boolean success;

    public SaveDoctorBean(String type, boolean success) {
        this.type = type;
        this.success = success;
    }
}
