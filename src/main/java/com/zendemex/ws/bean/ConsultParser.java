/*
 * One calendar day for consulting: month, day and week text, service count and status, a
 * timestamp, and interval lists for morning, afternoon and night, plus a combined list of
 * ServiceTimeParse. hadSelect is the only field with a setter.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class ConsultParser {
    public boolean hadSelect;
    public String month;
    public String day;
    public String week;
    public String servicesNumber;
    public int servicesStatus;
    public long timeStamp;
    public List<ConsultWorkParse> amServiceCalendarIntervalResponses;
    public List<ConsultWorkParse> pmServiceCalendarIntervalResponses;
    public List<ConsultWorkParse> nightServiceCalendarIntervalResponses;
    public List<ServiceTimeParse> serviceCalendarIntervalResponses;

    public boolean isHadSelect() {
        return hadSelect;
    }

    public void setHadSelect(boolean hadSelect) {
        this.hadSelect = hadSelect;
    }
}
