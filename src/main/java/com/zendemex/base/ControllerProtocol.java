package com.zendemex.base;

/**
 * A host that checks runtime permissions, asking for the missing ones where told to, and says whether the user is
 * signed in (a host that does not know the session says no).
 */
public interface ControllerProtocol {
    boolean checkPermission(String... permissions);

    boolean checkPermission(String permission, boolean doIt);

    default boolean isLogin(boolean doIt) {
        return false;
    }
}
