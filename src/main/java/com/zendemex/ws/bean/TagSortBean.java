/*
 * Pairs a tag name with its id, both set through the constructor.
 */
package com.zendemex.ws.bean;

public class TagSortBean {
    public String name;
    public int tagId;

    public TagSortBean(String name, int tagId) {
        this.name = name;
        this.tagId = tagId;
    }
}
