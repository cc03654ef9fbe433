/*
 * A long-service package item: status, creation and update times, discount, doctor id, service id,
 * count, title, type and a selection flag.
 */
package com.zendemex.ws.bean;

public class DoctorLongServiceItemParser {
    public int status;
    public long createTime;
    public double discount;
    public String doctorId;
    public long longServiceId;
    public int number;
    public String title;
    public int type;
    public long updateTime;
    public boolean isSelect;

    /**
     * Sets all ten fields in parameter order. The three longs and the three ints share types, so
     * swapped arguments compile without error and fill the wrong fields.
     */
    public DoctorLongServiceItemParser(int status, long createTime, double discount, String doctorId, long longServiceId, int number, String title, int type, long updateTime, boolean isSelect) {
        this.status = status;
        this.createTime = createTime;
        this.discount = discount;
        this.doctorId = doctorId;
        this.longServiceId = longServiceId;
        this.number = number;
        this.title = title;
        this.type = type;
        this.updateTime = updateTime;
        this.isSelect = isSelect;
    }
}
