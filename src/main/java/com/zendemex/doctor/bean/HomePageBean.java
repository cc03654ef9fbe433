package com.zendemex.doctor.bean;

/**
 * The home page data.
 */
public class HomePageBean {
}
