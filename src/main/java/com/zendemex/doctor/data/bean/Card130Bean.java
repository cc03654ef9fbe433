package com.zendemex.doctor.data.bean;

/**
 * Card 130: an option of a robot select list: its title, the tag sent back, and whether it is
 * selected.
 */
public class Card130Bean {

    public String title;
    public String tag;
    public boolean select;

    public Card130Bean(String title, String tag, boolean select) {
        this.title = title;
        this.tag = tag;
        this.select = select;
    }
}
