/*
 * Two key-value filter lists: bill types and dates.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class DrawTipsParser {
    public List<FilterParser> billTypes;
    public List<FilterParser> dates;
}
