package com.zendemex.doctor.data.bean;

/**
 * Card 108: a section title.
 */
public class Card108Bean {

    public String title;
}
