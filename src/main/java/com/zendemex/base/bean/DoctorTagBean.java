package com.zendemex.base.bean;

import java.util.List;

/**
 * An area tag of a doctor with its sub-tags; select marks it as chosen in the UI.
 */
public class DoctorTagBean {
    public int tagId;
    public String tag;
    public List<DoctorTagBean> subTags;
    public boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
