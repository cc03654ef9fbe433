package com.zendemex.doctor.bean;

/**
 * The customer-service account to chat with: bindId is its IM id, userName and avatar how it shows in the chat.
 */
public class ImCustomBean {

    public String bindId;
    public String userName;
    public String avatar;

    public String getBindId() {
        return bindId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
}
