package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A day of the consult service calendar with its morning, afternoon and night slots;
 * servicesStatus 2 when it has bookable slots, select when it is the picked day.
 */
public class ConsultCalendarBean {

    public String month;
    public String day;
    public String week;
    public int servicesStatus;
    public boolean select;
    public List<CalendarItemBean> amServiceList;
    public List<CalendarItemBean> pmServiceList;
    public List<CalendarItemBean> nightServiceList;
}
