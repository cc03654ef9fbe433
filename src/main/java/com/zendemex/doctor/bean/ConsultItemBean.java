package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A consultant of the consult list card: avatar, name, top label, consult count, areas, price and
 * minutes (ms).
 */
public class ConsultItemBean {

    public List<CoversBean> covers;
    public String title;
    public List<String> label;
    public int consultNum;
    public List<String> areas;
    public double price;
    public long duration;
    public String scheme;
}
