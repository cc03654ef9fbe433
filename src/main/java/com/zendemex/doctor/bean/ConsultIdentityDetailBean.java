package com.zendemex.doctor.bean;

/**
 * The consultant level popup data.
 */
public class ConsultIdentityDetailBean {
}
