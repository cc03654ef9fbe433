package com.zendemex.doctor.bean;

/**
 * Unread message counts.
 */
public class MessageCount {
}
