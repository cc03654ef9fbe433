package com.zendemex.doctor.bean;

/**
 * A tab of a card page: its title and the scheme of the list it shows.
 */
public class CourseTabBean {

    public String title;
    public String scheme;
}
