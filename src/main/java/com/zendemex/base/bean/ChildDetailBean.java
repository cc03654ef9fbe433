package com.zendemex.base.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A child with the permission the user has on it: 0 to 2 visible and stored, 3 stored only.
 */
public class ChildDetailBean extends ChildBean {
    @SerializedName("permissions")
    public int permissions;

    public int getPermissions() {
        return permissions;
    }
}
