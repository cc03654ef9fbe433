package com.zendemex.doctor.data.bean;

/**
 * Card 149: a chat hint; showType 0 or 2 shows it in the chat list preview.
 */
public class Card149Bean {

    public String content;
    public int showType;
}
