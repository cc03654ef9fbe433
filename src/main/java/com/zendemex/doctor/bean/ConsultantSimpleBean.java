package com.zendemex.doctor.bean;

/**
 * A consultant's short profile.
 */
public class ConsultantSimpleBean {
}
