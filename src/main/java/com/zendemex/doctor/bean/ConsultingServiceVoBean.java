package com.zendemex.doctor.bean;

/**
 * A consult service style: title, icons, price and status (1 open, 3 ordered, 4 consulted, else
 * not open).
 */
public class ConsultingServiceVoBean {

    public String title;
    public int status;
    public String icon;
    public String disableIcon;
    public PriceInfo priceInfo;

    public static class PriceInfo {

        public double price;
    }
}
