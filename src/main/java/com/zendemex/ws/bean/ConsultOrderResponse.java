/*
 * One order's appointment time, status name and code, and scheme string.
 */
package com.zendemex.ws.bean;

public class ConsultOrderResponse {
    public String appointmentTime;
    public String orderStatusName;
    public String scheme;
    public int orderStatus;
}
