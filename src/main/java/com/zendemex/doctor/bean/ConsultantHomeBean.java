package com.zendemex.doctor.bean;

/**
 * A consultant's card data, shown by ConsultantBusinessCardView.
 */
public class ConsultantHomeBean {
}
