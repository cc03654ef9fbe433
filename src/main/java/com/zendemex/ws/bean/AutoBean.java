/*
 * Holds a status and a message string; only the status has a getter.
 */
package com.zendemex.ws.bean;

public class AutoBean {
    public String status;
    public String message;

    public String getStatus() {
        return status;
    }
}
