package com.zendemex.ws.bean;

import java.util.List;

public class CalendarDayBean {
    public String week;
    public String day;
    public String treatmentNumber;
    public boolean isToday;
    public boolean select;
    public int status;
    public long timeStamp;
    public List<DayBean> dayList;
    /** The clinic numbers set for the day's morning, afternoon and evening (status 1: a schedule is set). */
    public int morningNumber;
    public int afternoonNumber;
    public int nightNumber;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public static class DayBean {
        public String dayName;
    }
}
