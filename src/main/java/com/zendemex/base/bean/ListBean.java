package com.zendemex.base.bean;

/**
 * A list row with a title and its details in ext.
 */
public class ListBean<T> {
    public String title;
    public T ext;
}
