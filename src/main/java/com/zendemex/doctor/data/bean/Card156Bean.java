package com.zendemex.doctor.data.bean;

/**
 * Card 156: a voice or video call record in chat: its text and icon.
 */
public class Card156Bean {

    public String title;
    public String icon;
}
