package com.zendemex.doctor.bean;

/**
 * The customer-service account to chat with: bindId is its IM id.
 */
public class ImCustomBean {

    public String bindId;
}
