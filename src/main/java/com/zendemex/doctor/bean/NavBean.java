package com.zendemex.doctor.bean;

/**
 * An entry of a navigation grid.
 */
public class NavBean {
}
