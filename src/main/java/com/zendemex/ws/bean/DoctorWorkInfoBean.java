package com.zendemex.ws.bean;

public class DoctorWorkInfoBean {
}
