/*
 * Bundles an order's id, start time, service type, scheme, status, patient id, type text,
 * interrogation status and hasAllFirstClinicalData flag. All of them are set by one nine-argument
 * constructor, and there are getters for every field except type.
 */
package com.zendemex.ws.bean;

public class OrderIdBean {
    public long orderId;
    public long startTime;
    public int serviceType;
    public String inRoomSchemeP;
    public int orderStatus;
    public long patientId;
    /**
     * type is a String, while serviceType is an int code; type has no getter and is read as the
     * field.
     */
    public String type;
    public int interrogationStatus;
    public boolean hasAllFirstClinicalData;

    /**
     * The longs orderId, startTime and patientId, and the ints serviceType, orderStatus and
     * interrogationStatus, share types. A swapped argument of the same type compiles without error
     * and fills the wrong field.
     */
    public OrderIdBean(long orderId, long startTime, int serviceType, String inRoomSchemeP, int orderStatus, long patientId, String type, int interrogationStatus, boolean hasAllFirstClinicalData) {
        this.orderId = orderId;
        this.startTime = startTime;
        this.serviceType = serviceType;
        this.inRoomSchemeP = inRoomSchemeP;
        this.orderStatus = orderStatus;
        this.patientId = patientId;
        this.type = type;
        this.interrogationStatus = interrogationStatus;
        this.hasAllFirstClinicalData = hasAllFirstClinicalData;
    }

    public long getOrderId() {
        return orderId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getServiceType() {
        return serviceType;
    }

    public String getInRoomSchemeP() {
        return inRoomSchemeP;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public long getPatientId() {
        return patientId;
    }

    public int getInterrogationStatus() {
        return interrogationStatus;
    }

    public boolean getHasAllFirstClinicalData() {
        return hasAllFirstClinicalData;
    }
}
