package com.zendemex.doctor.bean;

/**
 * A way to pay: its icon, name, code and isDefault "1" when preselected.
 */
public class PaymentEntityListBean {

    public String cover;
    public String payName;
    public String isDefault;
    public String payCode;
}
