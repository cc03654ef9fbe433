package com.zendemex.doctor.bean;

/**
 * A bookable time slot of a day: start and end (ms), status (1 free, 2 not shown) and its id.
 */
public class CalendarItemBean {

    public Long startTime;
    public Long endTime;
    public Integer status;
    public Long timeId;
}
