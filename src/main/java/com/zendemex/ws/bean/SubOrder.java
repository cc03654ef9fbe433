/*
 * One sub order: appointment time, status name, consult order id and a nullable Integer status.
 */
package com.zendemex.ws.bean;

public class SubOrder {
    public String appointmentTime;
    public String orderStatusName;
    public String consultOrderId;
    public Integer orderStatus;
}
