package com.zendemex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a cursor-paged list whose hasMore flag is an int: only 1 means more.
 */
public class ResponseDataBeanInt<T> {
    @SerializedName("cursor")
    public long cursor;
    @SerializedName("hasMore")
    public int hasMore;
    @SerializedName("list")
    public List<T> list;

    public long getCursor() {
        return cursor;
    }

    public boolean getHaveMore() {
        return hasMore == 1;
    }

    public List<T> getList() {
        return list;
    }
}
