package com.zendemex.doctor.data.bean;

import java.util.Map;

/**
 * Card 152: a chat hint text whose schemeContent keys are linked to their scheme values; showType
 * 0 or 2 shows it in the chat list preview.
 */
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
