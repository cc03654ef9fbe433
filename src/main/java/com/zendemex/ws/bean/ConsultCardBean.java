/*
 * An id and a name, both strings, with no logic.
 */
package com.zendemex.ws.bean;

public class ConsultCardBean {
    public String id;
    public String name;
}
