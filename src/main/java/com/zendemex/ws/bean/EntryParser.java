/*
 * A title and text pair, used as a detail row.
 */
package com.zendemex.ws.bean;

public class EntryParser {
    public String title;
    public String text;
}
