/*
 * A prescription id and a confirmPreceptScheme string, each with a plain getter.
 */
package com.zendemex.ws.bean;

public class OnlineInquiryBean {
    public String prescriptionId;
    public String confirmPreceptScheme;

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public String getConfirmPreceptScheme() {
        return confirmPreceptScheme;
    }
}
