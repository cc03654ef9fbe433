/*
 * A key and value string pair, as used in filter lists.
 */
package com.zendemex.ws.bean;

public class FilterParser {
    public String key;
    public String value;
}
