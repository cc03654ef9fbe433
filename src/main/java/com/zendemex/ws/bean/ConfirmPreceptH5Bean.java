/*
 * Carries a prescription id, scheme string, order id and button index as public fields, each also
 * readable through a plain getter; there are no setters or logic.
 */
package com.zendemex.ws.bean;

public class ConfirmPreceptH5Bean {
    public String prescriptionId;
    public String scheme;
    public String orderId;
    public int buttonIndex;

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public String getScheme() {
        return scheme;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getButtonIndex() {
        return buttonIndex;
    }
}
