package com.zendemex.doctor.bean;

import java.util.List;

/**
 * Filter options of the visitor record list: by status, date and service type.
 */
public class RecordFilterBean {

    public List<KeyValueTextBean> statusObj;
    public List<KeyValueTextBean> dateType;
    public List<KeyValueTextBean> serviceType;
}
