package com.zendemex.doctor.bean;

import java.util.List;

/**
 * The chat peer's consult room: avatar, name, whether online (onLine), the order and the time
 * left (ms).
 */
public class RoomInfoBean {

    public List<CoversBean> covers;
    public String nickName;
    public int onLine;
    public String orderId;
    public long surplusDuration;

    public List<CoversBean> getCovers() {
        return covers;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOnLine() {
        return onLine;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getSurplusDuration() {
        return surplusDuration;
    }
}
