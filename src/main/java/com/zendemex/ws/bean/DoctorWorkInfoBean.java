package com.zendemex.ws.bean;

import java.util.List;

/** The doctor's workbench: whether orders are taken (receive 1) and the prescriptions awaiting review. */
public class DoctorWorkInfoBean {
    public int receive;
    public List<PrescriptionBean> prescriptionList;
}
