/*
 * A tag tree node: doctorTagTreeList holds its children and isSelect marks whether it is chosen.
 */
package com.zendemex.ws.bean;

import java.util.List;

public class TagParser {
    public int tagId;
    public String name;
    public boolean isSelect;
    public List<TagParser> doctorTagTreeList;
}
