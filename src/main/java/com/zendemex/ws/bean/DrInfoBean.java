package com.zendemex.ws.bean;

import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/** The listener's own profile: ids, avatar, name, label, auth status and services. */
public class DrInfoBean {
    public String doctorId;
    public String userId;
    public List<CoversBean> covers;
    public String nickName;
    public String label;
    public int authStatus;
    public List<Service> service;
}
