package com.zendemex.doctor.bean;

import java.util.List;

/**
 * An entry of a common card (banner, song, gold list): title, cover, listener count and scheme.
 */
public class CommonCardItemBean {

    public String title;
    public List<CoversBean> cover;
    public String count;
    public String scheme;
}
