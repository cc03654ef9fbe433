/*
 * One chat entry: avatar, order id, name, service time text, duration and overDuration, and the
 * action buttons.
 */
package com.zendemex.ws.bean;

import com.zendemex.base.bean.CommonCardBean.ButtonVo;
import com.zendemex.base.bean.CoverBean;

import java.util.List;

public class DrChatHomeBean {
    public CoverBean avatar;
    public String orderId;
    public String nickName;
    public String serviceTime;
    public long duration;
    public long overDuration;
    public List<ButtonVo> buttonVoList;
}
