package com.zendemex.doctor.bean;

import java.util.List;

/**
 * Where the IM socket connects: the server addresses to try in turn and the session id.
 */
public class ServiceConfigBean {

    public List<String> address;
    public String sid;

    public List<String> getAddress() {
        return address;
    }

    public String getSid() {
        return sid;
    }
}
