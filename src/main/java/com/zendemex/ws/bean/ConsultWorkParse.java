/*
 * One time slot: id, status code, range text and scheme.
 */
package com.zendemex.ws.bean;

public class ConsultWorkParse {
    public long timeId;
    public int servicesTimeStatus;
    public String timeRange;
    public String scheme;
}
