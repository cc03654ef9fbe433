/*
 * One of a consultant's services: id, duration, title, checkStatus and checkReason, status, top
 * flag, list order, day, month and total sales counts, a recommend flag and nested price text.
 */
package com.zendemex.ws.bean;

public class MyConsultServiceParser {
    public long serviceId;
    public long duration;
    public String title;
    public String checkReason;
    public int status;
    public int top;
    public int checkStatus;
    public int listOrder;
    public int daySalesNumber;
    public int monthSalesNumber;
    public int totalSalesNumber;
    public boolean isRecommendDoctor;
    public ServiceInfo serviceInfo;

    public static class ServiceInfo {
        public String price;
    }
}
