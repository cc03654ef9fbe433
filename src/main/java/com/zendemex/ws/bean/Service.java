/*
 * An icon, a title and an int status for one service entry.
 */
package com.zendemex.ws.bean;

public class Service {
    public String icon;
    public String title;
    public int status;
}
