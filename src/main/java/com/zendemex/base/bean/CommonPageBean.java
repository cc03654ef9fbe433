/*
 * Wraps one page of a list response: the items of type T, a 0/1 more-pages flag, a long cursor, a
 * page number and optional header info. The no-argument constructor serves reflective creation,
 * and the four-argument constructor builds a page in code.
 */
package com.zendemex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommonPageBean<T> implements Serializable {

    /**
     * list : [T]
     * hasMore : 0
     */
    public int page;

    public long cursor;

    public int hasMore;

    @SerializedName("list")
    public List<T> list;

    public CommonHeadInfo headInfo;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getCursor() {
        return cursor;
    }

    /**
     * An int overload that widens to long, so callers holding an int cursor need no cast.
     */
    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    /**
     * Returns the field named list; its setter is setList, not setData.
     */
    public List<T> getData() {
        return list;
    }

    @Override
    public String toString() {
        // Prints only the list, leaving out page, cursor, hasMore and headInfo.
        return "ResponseDataBean{" +
                "data=" + list +
                '}';
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    /**
     * json 中为 0 或 1，1 表示还有更多
     */
    public boolean getHasMore() {
        // Any value other than exactly 1, including 2 or a negative number, reads as false.
        return hasMore == 1;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public CommonHeadInfo getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(CommonHeadInfo headInfo) {
        this.headInfo = headInfo;
    }

    /**
     * page is not a parameter, so it stays 0 here.
     */
    public CommonPageBean(int hasMore, List<T> list, CommonHeadInfo headInfo, long cursor) {
        this.hasMore = hasMore;
        this.list = list;
        this.headInfo = headInfo;
        this.cursor = cursor;
    }

    public CommonPageBean() {
    }

}
