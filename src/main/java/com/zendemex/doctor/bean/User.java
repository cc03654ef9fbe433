package com.zendemex.doctor.bean;

/**
 * A party of a consult room: id, name and avatar url.
 */
public class User {

    public String userId;
    public String name;
    public String avatar;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
