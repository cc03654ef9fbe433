/*
 * One order on a list: avatar, id, name, work time and service text, price, creation time,
 * duration and overDuration, status and service type codes, and the action buttons.
 */
package com.zendemex.ws.bean;

import com.zendemex.base.bean.CommonCardBean.ButtonVo;
import com.zendemex.base.bean.CoverBean;

import java.util.List;

public class DrOrderListBean {
    public CoverBean avatar;
    public String orderId;
    public String nickName;
    public String worktime;
    public String serviceInfo;
    public double price;
    public long createTime;
    public long duration;
    public long overDuration;
    public int orderStatus;
    public int serviceType;
    public List<ButtonVo> buttonVoList;
}
