package com.dubmic.basic.bean;

import java.util.List;

/** A page of items as the server sends it. */
public class ResponseDataBean<T> {
    private List<T> list;

    public List<T> getList() { return list; }
}
