package com.zendemex.doctor.data.bean;

/**
 * Card 154: a prescription message; showType 0 or 2 shows it in the chat list preview.
 */
public class Card154Bean {

    public int showType;
}
