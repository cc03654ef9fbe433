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

    public boolean isSelect() {
        return select;
    }

    public static class DayBean {
        public String dayName;
    }
}
