/*
 * A title and an order status string, both set by the constructor.
 */
package com.zendemex.ws.bean;

public class OrderBean {
    public String title;
    public String orderStatus;

    public OrderBean(String title, String orderStatus) {
        this.title = title;
        this.orderStatus = orderStatus;
    }
}
