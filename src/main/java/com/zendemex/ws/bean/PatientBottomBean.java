package com.zendemex.ws.bean;

public class PatientBottomBean {
}
