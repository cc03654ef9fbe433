package com.zendemex.base;

/** A host that checks runtime permissions, asking for the missing ones where told to. */
public interface ControllerProtocol {
    boolean checkPermission(String... permissions);

    boolean checkPermission(String permission, boolean doIt);
}
