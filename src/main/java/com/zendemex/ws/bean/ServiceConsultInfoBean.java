/*
 * A count with its title; ServiceNumDataItem shows the count above the title in one column.
 */
package com.zendemex.ws.bean;

public class ServiceConsultInfoBean {
    public int serviceNumber;
    public String serviceTitle;

    public int getServiceNumber() {
        return serviceNumber;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }
}
