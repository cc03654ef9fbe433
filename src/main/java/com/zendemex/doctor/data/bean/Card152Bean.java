package com.zendemex.doctor.data.bean;

import java.util.Map;

public class Card152Bean {
    public String content;
    public Map<String, String> schemeContent;
    public int showType;

    public Card152Bean(String content, Map<String, String> schemeContent, int showType) {
        this.content = content;
        this.schemeContent = schemeContent;
        this.showType = showType;
    }
}
