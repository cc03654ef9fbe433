/*
 * Root of a tag tree: the list of top-level TagParser nodes.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class SortTagParser {
    public List<TagParser> doctorTagTreeList;
}
