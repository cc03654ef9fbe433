/*
 * Generic page envelope that Gson fills from a paged response. list holds the items of type T,
 * while cursor, limit, total, count and hasMore describe the page.
 */
package com.zendemex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsePageBean<T> {

    /**
     * 分页的开始位置
     */
    @SerializedName("cursor")
    public long cursor;

    /**
     * 是否有更多
     */
    @SerializedName("hasMore")
    public int hasMore;

    /**
     * 查询的限制数
     */
    @SerializedName("limit")
    public int limit;

    /**
     * 总数
     */
    @SerializedName("total")
    public int total;


    /**
     * 返回数
     */
    @SerializedName("count")
    public int count;

    @SerializedName("list")
    public List<T> list;

    public int getCount() {
        return count;
    }

    public long getCursor() {
        return cursor;
    }

    public int getLimit() {
        return limit;
    }

    public List<T> getList() {
        return list;
    }


    public int getTotal() {
        return total;
    }

    /**
     * True only when hasMore is exactly 1. A value of 0, an absent key (also 0), or any other
     * number such as 2 gives false.
     */
    public boolean haveMore() {
        return hasMore == 1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    /**
     * Named setHaveMore, but it writes the hasMore int that haveMore() tests.
     */
    public void setHaveMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // cursor and hasMore are left out of this text.
        return "ResponsePageBean{" +
                "list=" + list +
                ", limit=" + limit +
                ", count=" + count +
                ", total=" + total +
                '}';
    }
}
