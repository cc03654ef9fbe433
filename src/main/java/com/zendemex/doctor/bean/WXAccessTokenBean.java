package com.zendemex.doctor.bean;

/**
 * WeChat OAuth access-token answer (names as WeChat sends them).
 */
public class WXAccessTokenBean {

    public String access_token;
    public String openid;
    public String unionid;
}
