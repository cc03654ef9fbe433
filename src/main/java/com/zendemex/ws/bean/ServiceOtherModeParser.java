/*
 * One extra service mode: long id, int status, title and description.
 */
package com.zendemex.ws.bean;

public class ServiceOtherModeParser {
    public long serviceId;
    public int status;
    public String title;
    public String desc;
}
