/*
 * A title paired with an integer status, both set by the constructor.
 */
package com.zendemex.ws.bean;

public class BottomBean {
    public String title;
    public int status;

    public BottomBean(String title, int status) {
        this.title = title;
        this.status = status;
    }
}
