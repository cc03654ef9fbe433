/*
 * One day's orders, split into morning, afternoon and night lists.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class DoctorWorkOneDayScheduleBean {
    public List<DoctorOrderBean> amList;
    public List<DoctorOrderBean> pmList;
    public List<DoctorOrderBean> nightList;
}
