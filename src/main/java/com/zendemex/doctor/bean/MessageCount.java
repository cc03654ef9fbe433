package com.zendemex.doctor.bean;

/**
 * Unread message counts.
 */
public class MessageCount {
    public int unReadNum;
}
