package com.zendemex.doctor.bean;

/**
 * A consultant's card data, shown by ConsultantBusinessCardView.
 */
public class ConsultantHomeBean {
    public String avatar;
    public String realName;
    public String title;
    public String introduction;
    public String scheme;
}
