/*
 * Plain data with public fields and no logic. Entry rows come in two lists of the same Entry type,
 * topEntryList and entryList, and sub-orders nest as ConsultOrderResponse items.
 */
package com.zendemex.ws.bean;

import com.zendemex.base.bean.CommonCardBean;
import com.zendemex.doctor.bean.ConsultOrPourOrderEnttiy;

import java.util.List;

/** A doctor's order: service, status, time, patient, drugs, detail rows and the action buttons. */
public class DoctorOrderDetailBean {
    public String serviceIcon;
    public String serviceName;
    public String orderStatusName;
    public String description;
    public String patientName;
    public List<BuyDrug> drugList;
    public List<ConsultOrPourOrderEnttiy.Entry> entryList;
    public List<CommonCardBean.ButtonVo> buttonVoList;
    public String serviceDesc;
    public int number;
    public int orderStatus;
    public double orderPrice;
    public List<ConsultOrPourOrderEnttiy.Entry> topEntryList;
    /**
     * Each sub-order carries its own status code and name, appointment time and scheme.
     */
    public List<ConsultOrderResponse> subConsultOrderResponses;
}
