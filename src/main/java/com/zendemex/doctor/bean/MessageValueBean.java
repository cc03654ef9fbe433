/*
 * Plain data bean that holds the counts returned by the message poll. It has one getter per field
 * and no logic.
 */
package com.zendemex.doctor.bean;

import java.util.Map;

/**
 * Badge counts of the message poll; the *Change fields are counts of changes since the last poll.
 */
public class MessageValueBean {

    public int digCount;
    public int commentCount;
    public int familyApplyCount;
    /**
     * One count per string key, as the server sends them. Unlike the int fields, which default to
     * 0, it is null when never set.
     */
    public Map<String, Integer> applyCount;
    public int childChange;
    public int dynamicChange;
    public int desktopChange;
    public int personChange;

    public int getDigCount() {
        return digCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getFamilyApplyCount() {
        return familyApplyCount;
    }

    public Map<String, Integer> getApplyCount() {
        return applyCount;
    }

    public int getChildChange() {
        return childChange;
    }

    public int getDynamicChange() {
        return dynamicChange;
    }

    public int getDesktopChange() {
        return desktopChange;
    }

    public int getPersonChange() {
        return personChange;
    }
}
