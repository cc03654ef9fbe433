package com.zendemex.ws.bean;

import com.zendemex.base.bean.CommonCardBean;
import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/** One order in a consultant's order list: client, service, price, status, times and the action buttons. */
public class NewDrOrderListBean {
    public String consultOrderId;
    public String nickName;
    public List<CoversBean> covers;
    public String serviceTitle;
    public int serviceType;
    public double orderPrice;
    public int orderStatus;
    public long startTime;
    public long payTime;
    public String appointmentTime;
    public int longServiceCount;
    public List<CommonCardBean.ButtonVo> buttonVoList;
}
