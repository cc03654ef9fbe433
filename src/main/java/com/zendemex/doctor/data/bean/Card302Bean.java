package com.zendemex.doctor.data.bean;

/**
 * Card 302: a consult of a visitor record: its number, type (1 voice, 2 video, 3 face to face),
 * time text, record state (0 none, 1 written), note and the record scheme.
 */
public class Card302Bean {

    public int num;
    public int consultType;
    public String consultTimeStr;
    public int recordStatus;
    public String node;
    public String recordScheme;
}
