package com.zendemex.doctor.bean;

/**
 * A search keyword of the home page.
 */
public class HomeSearchData {
}
