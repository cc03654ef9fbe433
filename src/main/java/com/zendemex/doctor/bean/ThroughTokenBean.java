package com.zendemex.doctor.bean;

/**
 * The token for a connected consult call.
 */
public class ThroughTokenBean {
}
