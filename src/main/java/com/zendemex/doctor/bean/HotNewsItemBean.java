package com.zendemex.doctor.bean;

/**
 * A news ticker line: who (title) finished which course (albumName), and the scheme it opens.
 */
public class HotNewsItemBean {

    public String title;
    public String albumName;
    public String scheme;
}
