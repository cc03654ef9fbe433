/*
 * Plain public fields with no logic.
 */
package com.zendemex.ws.bean;

import com.zendemex.base.bean.CommonCardBean;
import com.zendemex.doctor.bean.CoversBean;

import java.util.List;

/** A consultant's order: client, price, status, times, sessions and the action buttons. */
public class NewDrOrderDetailParser {
    public long doctorId;
    public long serviceId;
    public String nickName;
    public List<CoversBean> covers;
    /**
     * The price is text here, while NewDrOrderListBean holds it as a double.
     */
    public String orderPrice;
    public int orderStatus;
    public long startTime;
    public long payTime;
    public List<CommonCardBean.ButtonVo> buttonVoList;
    public List<SubOrder> subOrderList;
    /**
     * Both service counts are nullable Integers, so an unset count is null, not 0.
     */
    public Integer currentServiceCount;
    public Integer totalServiceCount;
    /**
     * A list of lists: each inner list is one group of Entry rows.
     */
    public List<List<com.zendemex.doctor.bean.ConsultOrPourOrderEnttiy.Entry>> entryList;
}
