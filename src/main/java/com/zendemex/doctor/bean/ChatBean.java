package com.zendemex.doctor.bean;

/**
 * The chat a tapped message notification opens: peer id, name, avatar and business id.
 */
public class ChatBean {

    public String targetId;
    public String nickName;
    public String cover;
    public String businessId;

    public ChatBean(String targetId, String nickName, String cover, String businessId) {
        this.targetId = targetId;
        this.nickName = nickName;
        this.cover = cover;
        this.businessId = businessId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getBusinessId() {
        return businessId;
    }
}
