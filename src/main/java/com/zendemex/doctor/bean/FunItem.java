package com.zendemex.doctor.bean;

import java.util.List;

/**
 * A tool button of a card page's top bar: its icon, type (funcType, numeric text) and scheme.
 */
public class FunItem {

    public String funcType;
    public List<CoversBean> cover;
    public String scheme;
}
